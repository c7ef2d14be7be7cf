// Stand-in for the host class net.minecraftforge.event.server.ServerStoppedEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
}
