/*
 * Gives a last-chance transformation when a hit would leave health at or below 1. For an
 * IchigoEntity, the entity decides eligibility and the hit is zeroed. For a server player, one 50%
 * roll is made per low-health episode, guarded by a persistent flag; success zeroes the hit and
 * stores an expiry game time. The player tick handler keeps the hollow mask off while that time is
 * ahead, drops the expired tag once and resyncs race state, and rearms the roll after health
 * climbs above a quarter of max.
 */
package com.landavex.player;

import com.landavex.entity.IchigoEntity;
import com.landavex.item.HollowMaskActivationHandler;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class IchigoVastoLordeTransformationHandler {
    /**
     * Holds an absolute game time, not a remaining duration, so it survives reloads without
     * ticking down manually.
     */
    private static final String ACTIVE_UNTIL_TAG = "BleachIchigoVastoLordeUntil";
    /**
     * Marks that this low-health episode already used its roll, whether it succeeded or not.
     */
    private static final String ROLL_ATTEMPTED_TAG = "BleachIchigoVastoLordeRollAttempted";
    private static final int PLAYER_DURATION_TICKS = 3600; // 3 minutes.
    private static final float TRIGGER_HEALTH = 1.0f;
    private static final float ACTIVATION_CHANCE = 0.5f;

    private IchigoVastoLordeTransformationHandler() {
    }

    /**
     * Runs at HIGHEST so the amount is zeroed before lower-priority listeners act on the original
     * damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0f) {
            return;
        }
        if (event.getEntity() instanceof IchigoEntity ichigo) {
            // Example: health 6 and a 5.5 hit leaves 0.5, which is at or below 1, so the hit is
            // cancelled and the form starts.
            if (ichigo.canTriggerVastoLorde() && ichigo.m_21223_() - event.getAmount() <= TRIGGER_HEALTH) {
                event.setAmount(0.0f);
                ichigo.activateVastoLorde();
            }
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (isActive(player) || player.getPersistentData().m_128471_(ROLL_ATTEMPTED_TAG)) {
            return;
        }
        if (player.m_21223_() - event.getAmount() > TRIGGER_HEALTH || !canAttempt(player)) {
            return;
        }

        // Set before the roll so a failed roll also spends the chance until onPlayerTick rearms
        // it.
        player.getPersistentData().m_128379_(ROLL_ATTEMPTED_TAG, true);
        // The float is in [0, 1), so only values below 0.5 activate.
        if (player.m_217043_().m_188501_() >= ACTIVATION_CHANCE) {
            return;
        }
        event.setAmount(0.0f);
        activate(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (isActive(player)) {
            HollowMaskActivationHandler.ensureMaskDisabledForVasto(player);
            return;
        }
        // The tag outlives expiry or death, so this branch runs once, removing it and syncing the
        // ended state a single time.
        if (player.getPersistentData().m_128441_(ACTIVE_UNTIL_TAG)) {
            player.getPersistentData().m_128473_(ACTIVE_UNTIL_TAG);
            PlayerRaceHandler.syncPlayerState(player);
        }
        // Example: with max health 20, health must exceed 5 before a new roll is allowed.
        if (player.m_21223_() > player.m_21233_() * 0.25f) {
            player.getPersistentData().m_128473_(ROLL_ATTEMPTED_TAG);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        long activeUntil = player.getPersistentData().m_128454_(ACTIVE_UNTIL_TAG);
        // A missing tag reads as 0, so a player who never activated is inactive; a dead player is
        // inactive regardless of time.
        return player.m_6084_() && activeUntil > player.m_9236_().m_46467_();
    }

    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(ACTIVE_UNTIL_TAG);
        player.getPersistentData().m_128473_(ROLL_ATTEMPTED_TAG);
    }

    private static boolean canAttempt(ServerPlayer player) {
        return player.m_6084_()
                && !player.m_5833_()
                && PlayerRaceHandler.isShinigami(player)
                && HollowMaskActivationHandler.getMaskMasteryValue(player) >= 100
                && ShikaiMeditationHandler.isBankaiUnlocked(player)
                && "zangetsu".equals(ShikaiMeditationHandler.getZanpakutouId(player));
    }

    private static void activate(ServerPlayer player) {
        player.getPersistentData().m_128356_(ACTIVE_UNTIL_TAG,
                player.m_9236_().m_46467_() + (long) PLAYER_DURATION_TICKS);
        HollowMaskActivationHandler.ensureMaskDisabledForVasto(player);
        player.m_21195_(MobEffects.f_19605_);
        // Refreshed before the heal so the heal below uses the updated max health.
        FormCombatEffectHandler.refreshPlayerHealthBoost(player);
        // Heals to half of max, at least 1; with max health 20 this sets 10.
        player.m_21153_(Math.max(TRIGGER_HEALTH, player.m_21233_() * 0.5f));
        player.f_19802_ = 20;
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0D,
                    player.m_20189_(), 120, 0.85D, 1.15D, 0.85D, 0.08D);
            level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 1.0D,
                    player.m_20189_(), 90, 0.75D, 1.0D, 0.75D, 0.04D);
        }
        player.m_5496_(SoundEvents.f_12563_, 1.5f, 0.72f);
        PlayerRaceHandler.syncPlayerState(player);
    }
}
