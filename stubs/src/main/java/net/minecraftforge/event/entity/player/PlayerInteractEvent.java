// Stand-in for the host class net.minecraftforge.event.entity.player.PlayerInteractEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) {
        super(player);
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player) {
            super(player);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
