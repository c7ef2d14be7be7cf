/*
 * Cancels fall damage for wandering soul entities, soul-race players, and Shinigami or Hollow
 * players whose reiatsu is above a low threshold; every other entity falls normally.
 */
package com.landavex.player;

import com.landavex.entity.WanderingSoulEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class RaceFallDamageHandler {
    private static final float LOW_REIATSU_FRACTION = 0.10f;

    private RaceFallDamageHandler() {
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity() instanceof WanderingSoulEntity) {
            preventFallDamage(event);
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (PlayerRaceHandler.isSoul(player)) {
            preventFallDamage(event);
            return;
        }
        if (!PlayerRaceHandler.isShinigami(player) && !PlayerRaceHandler.isHollow(player)) {
            return;
        }

        int maxReiatsu = PlayerRaceHandler.getMaxReiatsu(player);
        // Example: max 200 gives a limit of 20, so reiatsu must exceed 20; max 5 gives ceil(0.5) =
        // 1, so reiatsu must exceed 1.
        int lowReiatsuLimit = Math.max(1, (int) Math.ceil(maxReiatsu * LOW_REIATSU_FRACTION));
        // A zero max pool never qualifies, even though the limit floors at 1.
        if (maxReiatsu > 0 && PlayerRaceHandler.getReiatsu(player) > lowReiatsuLimit) {
            preventFallDamage(event);
        }
    }

    /**
     * Zeroes distance and multiplier as well as cancelling, so no damage is applied even if a
     * later listener uncancels the event.
     */
    private static void preventFallDamage(LivingFallEvent event) {
        event.setDistance(0.0f);
        event.setDamageMultiplier(0.0f);
        event.setCanceled(true);
    }
}
