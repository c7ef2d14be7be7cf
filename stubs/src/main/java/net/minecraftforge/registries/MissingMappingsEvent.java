// Stand-in for the host class net.minecraftforge.registries.MissingMappingsEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    public static class Mapping<T> {
    }
}
