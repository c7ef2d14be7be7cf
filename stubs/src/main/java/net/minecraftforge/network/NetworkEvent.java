// Stand-in for the host class net.minecraftforge.network.NetworkEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.network;

import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
    }
}
