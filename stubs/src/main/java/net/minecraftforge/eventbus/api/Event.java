// Stand-in for the host class net.minecraftforge.eventbus.api.Event: only what the mod uses (see README, stubs/).
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
        ;
    }
}
