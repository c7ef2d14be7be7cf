/*
 * Cancels the finalize-spawn of a mob in Soul Society or Hueco Mundo when its entity type is
 * registered under the "minecraft" namespace and the entity implements Enemy. Mod entities,
 * unregistered types and vanilla mobs that are not Enemy pass through untouched.
 */
package com.landavex.world;

import com.landavex.dimension.BleachDimensions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class ModDimensionSpawnHandler {
    private ModDimensionSpawnHandler() {
    }

    // Blocks vanilla hostile mobs from spawning in the mod's dimensions.
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!event.getLevel().m_6018_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY)
                && !event.getLevel().m_6018_().m_46472_().equals(BleachDimensions.HUECO_MUNDO)) {
            return;
        }

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        // A null key means the type is absent from ForgeRegistries.ENTITY_TYPES, and such mobs are
        // left alone.
        if (entityId == null || !"minecraft".equals(entityId.m_135827_())) {
            return;
        }

        if (event.getEntity() instanceof Enemy) {
            event.setSpawnCancelled(true);
        }
    }
}
