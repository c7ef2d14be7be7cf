// Stand-in for the host class net.minecraft.core.registries.BuiltInRegistries: only what the mod uses (see README, stubs/).
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> BY_NAME = new HashMap<>();

    public static final Registry<Item> ITEM = add("item", new Registry<>(new ResourceLocation("air")));
    public static final Registry<Item> f_257033_ = ITEM;
    public static final Registry<Block> BLOCK = add("block", new Registry<>(new ResourceLocation("air")));
    /**
     * No default key is passed here, while Minecraft's entity type registry falls back to the pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = add("entity_type", new Registry<>());
    public static final Registry<MobEffect> MOB_EFFECT = add("mob_effect", new Registry<>());
    public static final Registry<SoundEvent> SOUND_EVENT = add("sound_event", new Registry<>());
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add("creative_mode_tab", new Registry<>());

    private static <T> Registry<T> add(String name, Registry<T> registry) {
        BY_NAME.put(new ResourceLocation(name), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_NAME.get(key.m_135782_());
    }
}
