/*
 * Adjusts hunger by race. Souls are pinned at full food with no exhaustion. Shinigami and
 * non-Arrancar Hollows have exhaustion halved by snapshotting food at tick START and replaying the
 * difference at END, and their food and saturation are capped by an allowance that only rises when
 * a Shinigami finishes a reishi steak or a restricted Hollow is fed by a soul kill. Two per-player
 * maps hold this transient state and are cleared on logout, clone and race change.
 */
package com.landavex.player;

import com.landavex.entity.WanderingSoulEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class RaceHungerHandler {
    private static final String REISHI_STEAK_TAG = "BleachReishiSteak";
    public static final String NEXT_REISHI_CLAIM_TAG = "BleachNextReishiSteakClaim";
    private static final float REDUCED_EXHAUSTION_MULTIPLIER = 0.5f;
    private static final int SOUL_KILL_FOOD = 6;
    private static final float SOUL_KILL_SATURATION = 0.3f;
    /**
     * START writes a snapshot and END removes it, so a snapshot is never reused across ticks.
     */
    private static final Map<UUID, FoodSnapshot> TICK_START_FOOD = new HashMap<>();
    /**
     * The ceiling for food and saturation; it is re-captured after every cap, so it follows drain
     * downward and only spiritual food raises it.
     */
    private static final Map<UUID, FoodAllowance> ALLOWED_SPIRITUAL_FOOD = new HashMap<>();

    private RaceHungerHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        UUID playerId = player.m_20148_();
        if (PlayerRaceHandler.isSoul(player)) {
            keepSoulFed(player);
            TICK_START_FOOD.remove(playerId);
            ALLOWED_SPIRITUAL_FOOD.remove(playerId);
            return;
        }

        if (!hasReducedHunger(player)) {
            TICK_START_FOOD.remove(playerId);
            ALLOWED_SPIRITUAL_FOOD.remove(playerId);
            return;
        }

        if (event.phase == TickEvent.Phase.START) {
            TICK_START_FOOD.put(playerId, FoodSnapshot.capture(player.m_36324_()));
            if (hasRestrictedFood(player)) {
                // putIfAbsent keeps an existing ceiling instead of resetting it to whatever food
                // the player now has.
                ALLOWED_SPIRITUAL_FOOD.putIfAbsent(playerId, FoodAllowance.capture(player.m_36324_()));
            } else {
                ALLOWED_SPIRITUAL_FOOD.remove(playerId);
            }
            return;
        }

        // Removed rather than read, so if START did not run this tick there is no reduction.
        FoodSnapshot before = TICK_START_FOOD.remove(playerId);
        if (before != null) {
            reduceExhaustionGained(player, before);
        }
        if (hasRestrictedFood(player)) {
            enforceFoodAllowance(player);
        }
    }

    @SubscribeEvent
    public static void onFinishUsingItem(LivingEntityUseItemEvent.Finish event) {
        // Only Shinigami gain allowance from steaks; restricted Hollows gain it through
        // feedFromSoul.
        if (event.getEntity() instanceof ServerPlayer player
                && (PlayerRaceHandler.isShinigami(player) && isReishiSteak(event.getItem()))) {
            ALLOWED_SPIRITUAL_FOOD.put(player.m_20148_(), FoodAllowance.capture(player.m_36324_()));
        }
    }

    @SubscribeEvent
    public static void onWanderingSoulDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof WanderingSoulEntity)) {
            return;
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
            feedFromSoul(killer);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        TICK_START_FOOD.remove(playerId);
        ALLOWED_SPIRITUAL_FOOD.remove(playerId);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        UUID playerId = event.getEntity().m_20148_();
        TICK_START_FOOD.remove(playerId);
        ALLOWED_SPIRITUAL_FOOD.remove(playerId);
        // Carries the next-claim time to the new player entity so the steak cooldown survives
        // death or dimension return.
        event.getEntity().getPersistentData().m_128356_(
                NEXT_REISHI_CLAIM_TAG,
                event.getOriginal().getPersistentData().m_128454_(NEXT_REISHI_CLAIM_TAG));
    }

    public static void feedFromSoul(ServerPlayer player) {
        if (!isRestrictedHollow(player)) {
            return;
        }
        player.m_36324_().m_38707_(SOUL_KILL_FOOD, SOUL_KILL_SATURATION);
        // Captured after eating so the new ceiling includes the soul food just added.
        ALLOWED_SPIRITUAL_FOOD.put(player.m_20148_(), FoodAllowance.capture(player.m_36324_()));
    }

    public static ItemStack createReishiSteaks(int count) {
        // Count is clamped to 1..64; 0 gives 1, 100 gives 64.
        ItemStack steaks = new ItemStack(Items.f_42580_, Math.max(1, Math.min(64, count)));
        steaks.m_41784_().m_128379_(REISHI_STEAK_TAG, true);
        steaks.m_41714_(Component.m_237113_("Reishi Steak"));
        return steaks;
    }

    public static boolean isReishiSteak(ItemStack stack) {
        // hasTag is checked first so getTag is never read on an untagged stack.
        return stack.m_150930_(Items.f_42580_) && stack.m_41782_() && stack.m_41783_().m_128471_(REISHI_STEAK_TAG);
    }

    private static boolean hasReducedHunger(ServerPlayer player) {
        return PlayerRaceHandler.isShinigami(player) || isRestrictedHollow(player);
    }

    private static boolean isRestrictedHollow(ServerPlayer player) {
        return PlayerRaceHandler.isHollow(player) && !PlayerRaceHandler.isArrancarEvolved(player);
    }

    private static boolean hasRestrictedFood(ServerPlayer player) {
        return PlayerRaceHandler.isShinigami(player) || isRestrictedHollow(player);
    }

    private static void keepSoulFed(ServerPlayer player) {
        FoodData food = player.m_36324_();
        food.m_38705_(20);
        food.m_38717_(5.0f);
        food.m_150378_(0.0f);
    }

    private static void enforceFoodAllowance(ServerPlayer player) {
        FoodData food = player.m_36324_();
        // With no stored allowance, current food becomes the ceiling.
        FoodAllowance allowed = ALLOWED_SPIRITUAL_FOOD.computeIfAbsent(
                player.m_20148_(), ignored -> FoodAllowance.capture(food));

        int allowedFood = Math.min(food.m_38702_(), allowed.foodLevel());
        float allowedSaturation = Math.min(food.m_38722_(), allowed.saturation());
        food.m_38705_(allowedFood);
        // Saturation is also capped at the food level; food 6 with a saturation allowance of 9
        // yields 6.
        food.m_38717_(Math.min(allowedSaturation, (float) allowedFood));
        ALLOWED_SPIRITUAL_FOOD.put(player.m_20148_(), FoodAllowance.capture(food));
    }

    // Replays this tick's exhaustion from the start-of-tick food state at a reduced rate.
    private static void reduceExhaustionGained(ServerPlayer player, FoodSnapshot before) {
        FoodData food = player.m_36324_();
        int foodGained = food.m_38702_() - before.foodLevel();
        float saturationGained = food.m_38722_() - before.saturation();
        // Any rise in food or saturation is treated as eating, and the tick is left unreduced.
        if (foodGained > 0 || saturationGained > 0.001f) {
            return;
        }

        // Each point of food or saturation lost this tick consumed 4 exhaustion, so adding it back
        // reconstructs the total exhaustion gained; saturation counts at most one step.
        int foodSteps = Math.max(0, before.foodLevel() - food.m_38702_());
        int saturationSteps = before.saturation() - food.m_38722_() > 0.001f ? 1 : 0;
        float unprocessedExhaustion = food.m_150380_() + 4.0f * (foodSteps + saturationSteps);
        float gainedExhaustion = Math.max(0.0f, unprocessedExhaustion - before.exhaustion());
        // Example: before food 10, saturation 0, exhaustion 3.5; after food 9, exhaustion 0.5.
        // Then steps 1, unprocessed 4.5, gained 1.0, reduced 4.0, and the loop below does not run,
        // so food returns to 10 with exhaustion 4.0.
        float reducedExhaustion = before.exhaustion() + gainedExhaustion * REDUCED_EXHAUSTION_MULTIPLIER;

        int restoredFood = before.foodLevel();
        float restoredSaturation = before.saturation();
        // Replays drain from the start-of-tick values: saturation first, then food, with food kept
        // on Peaceful.
        while (reducedExhaustion > 4.0f) {
            reducedExhaustion -= 4.0f;
            if (restoredSaturation > 0.0f) {
                restoredSaturation = Math.max(0.0f, restoredSaturation - 1.0f);
            } else if (player.m_9236_().m_46791_() != Difficulty.PEACEFUL) {
                restoredFood = Math.max(0, restoredFood - 1);
            }
        }

        food.m_38705_(restoredFood);
        food.m_38717_(restoredSaturation);
        food.m_150378_(reducedExhaustion);
    }

    /**
     * Food state at tick START, including exhaustion, used to measure what the tick changed.
     */
    private record FoodSnapshot(int foodLevel, float saturation, float exhaustion) {
        private static FoodSnapshot capture(FoodData food) {
            return new FoodSnapshot(food.m_38702_(), food.m_38722_(), food.m_150380_());
        }
    }

    private record FoodAllowance(int foodLevel, float saturation) {
        private static FoodAllowance capture(FoodData food) {
            return new FoodAllowance(food.m_38702_(), food.m_38722_());
        }
    }
}
