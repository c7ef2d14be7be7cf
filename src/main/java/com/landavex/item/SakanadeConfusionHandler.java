/*
 * Manages a timed confusion state and a temporary hand swap on non-player living entities, keeping
 * each deadline as an absolute tick in the entity's persistent data. confuse and
 * swapHandsTemporarily write those deadlines. The server-side living tick handler reads them on
 * every tick. It first undoes an expired hand swap. Then, while confusion lasts, it drops a mob's
 * target, reverses and damps horizontal motion, and sends pathfinding mobs toward random nearby
 * points. Once the confusion deadline passes or the m_6084_ check fails, it removes both confusion
 * tags.
 */
package com.landavex.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class SakanadeConfusionHandler {
    /**
     * Holds the tick at which confusion ends; a value of zero or below means the entity is not
     * confused.
     */
    private static final String CONFUSED_UNTIL_TAG = "BleachSakanadeConfusedUntil";
    /**
     * Records whether the stronger bankai variant was applied, which widens the wander distance
     * and speeds up the pathing.
     */
    private static final String BANKAI_CONFUSION_TAG = "BleachSakanadeBankaiConfusion";
    /**
     * Holds the tick at which swapped hands are swapped back; a value of zero or below means no
     * swap is pending.
     */
    private static final String HAND_SWAP_UNTIL_TAG = "BleachSakanadeHandSwapUntil";
    /**
     * A new wander destination is chosen only on ticks where the entity's f_19797_ counter is a
     * multiple of 12.
     */
    private static final int MOVE_INTERVAL_TICKS = 12;

    private SakanadeConfusionHandler() {
    }

    /**
     * Overwrites both tags, so the latest call wins even if its deadline is earlier. Each effect
     * lasts for the ticks remaining until untilTick, clamped to at least 1, so a past deadline
     * still gives a valid duration; e.g. untilTick 1100 at level time 1000 gives 100 ticks. The
     * second effect's amplifier is 1 under bankai and 0 otherwise.
     */
    public static void confuse(LivingEntity target, long untilTick, boolean bankai) {
        target.getPersistentData().m_128356_(CONFUSED_UNTIL_TAG, untilTick);
        target.getPersistentData().m_128379_(BANKAI_CONFUSION_TAG, bankai);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, (int) Math.max(1, untilTick - target.m_9236_().m_46467_()), 0, false,
                true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) Math.max(1, untilTick - target.m_9236_().m_46467_()), bankai ? 1 : 0,
                false, true, true));
    }

    /**
     * Returns false and changes nothing when both hands are empty. Items are exchanged only when
     * no swap is pending, so a repeat call during a swap does not swap them back. Either way the
     * deadline is reset to now plus durationTicks; e.g. 40 ticks at time 500 stores 540.
     */
    public static boolean swapHandsTemporarily(LivingEntity target, int durationTicks) {
        ItemStack mainHand = target.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack offHand = target.m_21120_(InteractionHand.OFF_HAND);
        if (mainHand.m_41619_() && offHand.m_41619_()) {
            return false;
        }

        long untilTick = target.m_9236_().m_46467_() + durationTicks;
        if (target.getPersistentData().m_128454_(HAND_SWAP_UNTIL_TAG) <= 0L) {
            target.m_21008_(InteractionHand.MAIN_HAND, offHand.m_41777_());
            target.m_21008_(InteractionHand.OFF_HAND, mainHand.m_41777_());
        }
        target.getPersistentData().m_128356_(HAND_SWAP_UNTIL_TAG, untilTick);
        return true;
    }

    /**
     * Runs only on a ServerLevel and skips players, so players are never confused or hand-swapped
     * by this handler.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level) || entity instanceof Player) return;

        // Swap expiry is handled before the confusion check so that it still runs for entities
        // that are not confused.
        tickHandSwap(entity, level);
        long untilTick = entity.getPersistentData().m_128454_(CONFUSED_UNTIL_TAG);
        if (untilTick <= 0L) return;

        if (level.m_46467_() < untilTick && entity.m_6084_()) {
            boolean bankai = entity.getPersistentData().m_128471_(BANKAI_CONFUSION_TAG);
            // Clearing the target on every tick stops the mob from keeping or reacquiring one for
            // the whole duration.
            if (entity instanceof Mob mob) {
                mob.m_6710_(null);
            }

            Vec3 movement = entity.m_20184_();
            // Negates horizontal velocity and scales it to 45%, leaving vertical velocity alone;
            // e.g. an x velocity of 0.2 becomes -0.09, so the entity drifts back from where it was
            // heading.
            entity.m_20334_(-movement.f_82479_ * 0.45D, movement.f_82480_, -movement.f_82481_ * 0.45D);
            if (entity.f_19797_ % MOVE_INTERVAL_TICKS == 0 && entity instanceof PathfinderMob pathfinderMob) {
                // A random fraction from the level's f_46441_ is scaled to a full circle. The
                // destination lies 7 blocks away under bankai and 4.5 otherwise, at the same
                // height, and is pathed at speed 1.25 or 1.05.
                double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
                double distance = bankai ? 7.0D : 4.5D;
                Vec3 destination = entity.m_20182_().m_82520_(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
                pathfinderMob.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, bankai ? 1.25D : 1.05D);
            }
            // Returning here keeps the tags while confusion is still active; the removal below
            // runs only after expiry.
            return;
        }

        // Reached once the deadline has passed or the m_6084_ check fails. Removing both tags
        // makes later ticks exit at the early zero check.
        entity.getPersistentData().m_128473_(CONFUSED_UNTIL_TAG);
        entity.getPersistentData().m_128473_(BANKAI_CONFUSION_TAG);
    }

    /**
     * Does nothing while the deadline lies ahead and the entity passes m_6084_. After that it
     * exchanges whatever the hands hold at that moment, not the items that were first swapped, and
     * then removes the tag, so the swap back happens once.
     */
    private static void tickHandSwap(LivingEntity entity, ServerLevel level) {
        long untilTick = entity.getPersistentData().m_128454_(HAND_SWAP_UNTIL_TAG);
        if (untilTick <= 0L) return;

        if (level.m_46467_() < untilTick && entity.m_6084_()) return;

        ItemStack mainHand = entity.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack offHand = entity.m_21120_(InteractionHand.OFF_HAND);
        entity.m_21008_(InteractionHand.MAIN_HAND, offHand.m_41777_());
        entity.m_21008_(InteractionHand.OFF_HAND, mainHand.m_41777_());
        entity.getPersistentData().m_128473_(HAND_SWAP_UNTIL_TAG);
    }
}
