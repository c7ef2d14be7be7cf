// Stand-in for the host class net.minecraftforge.event.entity.player.AttackEntityEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent {
}
