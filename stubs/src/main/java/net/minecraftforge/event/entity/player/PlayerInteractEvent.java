// Stand-in for the host class net.minecraftforge.event.entity.player.PlayerInteractEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent extends PlayerEvent {
    public static class LeftClickBlock extends PlayerInteractEvent {
    }
}
