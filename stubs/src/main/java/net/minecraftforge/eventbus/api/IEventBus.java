// Stand-in for the host class net.minecraftforge.eventbus.api.IEventBus: only what the mod uses (see README, stubs/).
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
