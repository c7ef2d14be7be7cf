// Stand-in for the host class net.minecraftforge.client.event.MovementInputUpdateEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.client.event;

import net.minecraftforge.event.entity.player.PlayerEvent;

public class MovementInputUpdateEvent extends PlayerEvent {
}
