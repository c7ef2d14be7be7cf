/*
 * Credits a hollow with one devoured soul whenever the entity reported by the damage source for a
 * wandering soul's death is a HollowEntity; every other death is ignored.
 */
package com.landavex.entity;

import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class HollowMobEvolutionHandler {
    private HollowMobEvolutionHandler() {
    }

    @SubscribeEvent
    public static void onWanderingSoulDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof WanderingSoulEntity)
                || !(event.getSource().m_7639_() instanceof HollowEntity hollow)) {
            return;
        }

        hollow.devourWanderingSoul();
    }
}
