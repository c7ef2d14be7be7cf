// Stand-in for the host class net.minecraftforge.event.TickEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public enum Phase {
        ;
    }
    public static class PlayerTickEvent extends TickEvent {
    }
    public static class LevelTickEvent extends TickEvent {
    }
    public static class ServerTickEvent extends TickEvent {
    }
    public static class ClientTickEvent extends TickEvent {
    }
}
