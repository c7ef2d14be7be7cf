/*
 * Strips every Hollow Mask item from the drops of a dying DistributorShinigamiEntity, leaving
 * other drops and other entities untouched.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;

import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class DistributorShinigamiDropHandler {
    private DistributorShinigamiDropHandler() {
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof DistributorShinigamiEntity)) {
            return;
        }

        // removeIf matches on the item type alone, so stacks of any size or data are removed.
        event.getDrops().removeIf(drop -> drop.m_32055_().m_150930_(Bleach_mod.HOLLOW_MASK.get()));
    }
}
