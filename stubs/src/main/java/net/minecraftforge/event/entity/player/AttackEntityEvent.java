// Stand-in for the host class net.minecraftforge.event.entity.player.AttackEntityEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class AttackEntityEvent extends PlayerEvent {
    public AttackEntityEvent(Player player) {
        super(player);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
