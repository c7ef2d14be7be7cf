// Stand-in for the host class net.minecraft.core.Registry: only what the mod uses (see README, stubs/).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();

    public void register(ResourceLocation key, T value) {
        byKey.put(key, value);
        keys.put(value, key);
    }

    public T get(ResourceLocation key) {
        return byKey.get(key);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    public Set<ResourceLocation> keySet() {
        return byKey.keySet();
    }

    public Iterable<T> values() {
        return byKey.values();
    }
}
