// Stand-in for the host class net.minecraftforge.eventbus.api.IEventBus: only what the mod uses (see README, stubs/).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    boolean post(Event event);
}
