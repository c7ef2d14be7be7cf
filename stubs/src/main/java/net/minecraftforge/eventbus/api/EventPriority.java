// Stand-in for the host class net.minecraftforge.eventbus.api.EventPriority: only what the mod uses (see README, stubs/).
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, NORMAL, LOWEST
}
