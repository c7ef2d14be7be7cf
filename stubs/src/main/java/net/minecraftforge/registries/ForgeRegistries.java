// Stand-in for the host class net.minecraftforge.registries.ForgeRegistries: only what the mod uses (see README, stubs/).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = wrap("item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = wrap("entity_type");

    /**
     * Wraps the vanilla built-in registry and offers only getRegistryKey and getKey, where Forge's
     * registries are its own classes.
     */
    private static <V> IForgeRegistry<V> wrap(String name) {
        ResourceKey<Registry<V>> key = ResourceKey.m_135788_(new ResourceLocation(name));
        Registry<V> registry = BuiltInRegistries.byKey(key);
        return new IForgeRegistry<>() {
            @Override
            public ResourceKey<Registry<V>> getRegistryKey() {
                return key;
            }

            @Override
            public ResourceLocation getKey(V value) {
                return registry.getKey(value);
            }
        };
    }
}
