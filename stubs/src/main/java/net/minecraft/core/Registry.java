// Stand-in for the host class net.minecraft.core.Registry: only what the mod uses (see README, stubs/).
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();
    private final ResourceLocation defaultKey;

    public Registry() {
        this(null);
    }

    public Registry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    /**
     * A repeated key silently replaces the entry here, while Minecraft's registry rejects
     * duplicate keys.
     */
    public void register(ResourceLocation key, T value) {
        byKey.put(key, value);
        keys.put(value, key);
    }

    public T get(ResourceLocation key) {
        T value = key == null ? null : byKey.get(key);
        return value != null || defaultKey == null ? value : byKey.get(defaultKey);
    }

    public T m_7745_(ResourceLocation key) {
        return get(key);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public ResourceLocation m_7981_(T value) {
        return getKey(value);
    }

    public boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    public boolean m_7804_(ResourceLocation key) {
        return containsKey(key);
    }

    public Set<ResourceLocation> keySet() {
        return byKey.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byKey.values().iterator();
    }
}
