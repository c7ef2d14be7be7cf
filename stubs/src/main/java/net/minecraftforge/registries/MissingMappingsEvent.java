// Stand-in for the host class net.minecraftforge.registries.MissingMappingsEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> registryKey, List<ResourceLocation> missing) {
        this.registryKey = registryKey;
        for (ResourceLocation id : missing) {
            mappings.add(new Mapping<>(id));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> key, String namespace) {
        List<Mapping<T>> out = new ArrayList<>();
        if (registryKey.equals(key)) {
            for (Mapping<?> m : mappings) {
                if (m.getKey().m_135827_().equals(namespace)) {
                    out.add((Mapping<T>) m);
                }
            }
        }
        return out;
    }

    public List<Mapping<?>> getAllMappings() {
        return mappings;
    }

    /**
     * Offers only remap and keeps the target for the caller to read, where Forge's Mapping also
     * offers ignore, warn and fail.
     */
    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        Mapping(ResourceLocation key) {
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        public void remap(T target) {
            this.target = target;
        }

        public T getTarget() {
            return target;
        }
    }
}
