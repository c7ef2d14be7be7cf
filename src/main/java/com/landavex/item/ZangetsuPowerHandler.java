/*
 * At the end of each server player tick, computes strength, resistance and speed levels and
 * reapplies three matching effects for two ticks, so the effects lapse soon after their source is
 * lost. Sword-form power and transformation power are merged field by field with max, and an
 * activated mask's power is then added on top. Resistance is capped at 4 unless canNegateDamage
 * holds. Players who fail the m_6084_ check or pass the m_5833_ check get nothing.
 */
package com.landavex.item;

import com.landavex.Bleach_mod;
import com.landavex.player.DangaiTrainingHandler;
import com.landavex.player.IchigoVastoLordeTransformationHandler;
import com.landavex.player.PlayerRaceHandler;
import com.landavex.player.ZanpakutouSheatheHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class ZangetsuPowerHandler {
    private static final String AUTO_ACTIVATED_TAG = "BleachAutoActivatedMask";
    private static final String MASK_MASTERY_TAG = "BleachMaskMastery";
    /**
     * Mask mastery stored on the helmet at or above this value gives the stronger mask bonus.
     */
    private static final int FULL_MASK_MASTERY = 100;
    /**
     * Kept short because the effects are refreshed on every tick; two ticks covers the gap until
     * the next refresh.
     */
    private static final int EFFECT_DURATION_TICKS = 2;
    /**
     * A level of 4 becomes amplifier 3 once applyPowerEffect subtracts one.
     */
    private static final int MAX_NON_IMMUNE_RESISTANCE_LEVEL = 4;

    private ZangetsuPowerHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Limiting the work to the END phase keeps it to a single pass per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !player.m_6084_()
                || player.m_5833_()) {
            return;
        }

        int strengthLevel = 0;
        int resistanceLevel = 0;
        int speedLevel = 0;

        // The result is a per-field maximum, not a sum; e.g. holding Tensa Zangetsu (6,3,4) as a
        // stage-3 hollow (9,7,4) gives (9,7,4).
        PowerLevels swordPower = getSwordPower(player).max(getTransformationPower(player));
        strengthLevel += swordPower.strengthLevel;
        resistanceLevel += swordPower.resistanceLevel;
        speedLevel += swordPower.speedLevel;

        // The mask adds to the merged levels; e.g. (9,7,4) plus a full-mastery mask (3,3,1) gives
        // (12,10,5).
        PowerLevels maskPower = getMaskPower(player, player.m_6844_(EquipmentSlot.HEAD));
        strengthLevel += maskPower.strengthLevel;
        resistanceLevel += maskPower.resistanceLevel;
        speedLevel += maskPower.speedLevel;

        applyPowerEffect(player, MobEffects.f_19600_, strengthLevel);
        // Without canNegateDamage, a summed resistance of 10 is cut to 4; with it, the full 10 is
        // applied.
        int appliedResistanceLevel = canNegateDamage(player) ? resistanceLevel : Math.min(resistanceLevel, MAX_NON_IMMUNE_RESISTANCE_LEVEL);
        applyPowerEffect(player, MobEffects.f_19606_, appliedResistanceLevel);
        applyPowerEffect(player, MobEffects.f_19596_, speedLevel);
    }

    /**
     * Because && binds tighter than ||, this is true when the player holds Dangai, or when
     * Hogyoku-fused at stage 2 or higher.
     */
    private static boolean canNegateDamage(ServerPlayer player) {
        return DangaiTrainingHandler.isHoldingDangai(player)
                || PlayerRaceHandler.isHogyokuFused(player) && PlayerRaceHandler.getHogyokuStage(player) >= 2;
    }

    /**
     * Returns the first matching form in a fixed priority order, so when several forms are held or
     * sheathed, the earlier one wins. Nothing counts during an active Dangai trial. Both
     * Murcielago stages are checked before the canUseZanpakutouAbilities gate, so they apply even
     * when that gate fails. Mugetsu then overrides every item below it.
     */
    private static PowerLevels getSwordPower(ServerPlayer player) {
        if (DangaiTrainingHandler.isTrialActive(player)) {
            return PowerLevels.NONE;
        }

        ItemStack mainHand = player.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack offHand = player.m_21120_(InteractionHand.OFF_HAND);
        ItemStack sheathed = ZanpakutouSheatheHandler.getSheathed(player);
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            return new PowerLevels(10, 7, 4);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
            return new PowerLevels(7, 5, 3);
        }
        if (!PlayerRaceHandler.canUseZanpakutouAbilities(player)) {
            return PowerLevels.NONE;
        }

        if (PlayerRaceHandler.isMugetsu(player)) {
            return new PowerLevels(8, 4, 4);
        }

        // ZANGETSU_DANGAI counts only in the hands; unlike the other forms, a sheathed copy is not
        // checked.
        if (mainHand.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get()) || offHand.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
            return new PowerLevels(10, 8, 5);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.TENSA_ZANGETSU.get())) {
            return new PowerLevels(6, 3, 4);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.ZANGETSU_SHIKAI.get())) {
            return new PowerLevels(4, 2, 1);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.HYORINMARU_BANKAI.get())) {
            return new PowerLevels(6, 5, 2);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.HYORINMARU_SHIKAI.get())) {
            return new PowerLevels(4, 3, 1);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())) {
            return new PowerLevels(7, 4, 2);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())) {
            return new PowerLevels(4, 2, 1);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            return new PowerLevels(4, 3, 3);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.SAKANADE_SHIKAI.get())) {
            return new PowerLevels(3, 2, 2);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
            return new PowerLevels(4, 3, 2);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.NOZARASHI_BANKAI.get())) {
            return new PowerLevels(10, 4, 2);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.NOZARASHI_SHIKAI.get())) {
            return new PowerLevels(7, 2, 1);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            return new PowerLevels(12, 8, 3);
        }
        if (hasForm(mainHand, offHand, sheathed, Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())) {
            return new PowerLevels(8, 4, 2);
        }
        return PowerLevels.NONE;
    }

    /**
     * True if the item matches the main hand, the off hand or the sheathed stack.
     */
    private static boolean hasForm(ItemStack mainHand, ItemStack offHand, ItemStack sheathed, Item item) {
        return mainHand.m_150930_(item) || offHand.m_150930_(item) || sheathed.m_150930_(item);
    }

    /**
     * Each applicable source is merged in with max, so the strongest value per field wins.
     * Unlisted stages fall to the default row. Stages are not ordered by strength: hollow stage 4
     * gives (7,6,3), below stage 3's (9,7,4).
     */
    private static PowerLevels getTransformationPower(ServerPlayer player) {
        PowerLevels power = PowerLevels.NONE;
        if (PlayerRaceHandler.isHollow(player)) {
            PowerLevels hollowPower = switch (PlayerRaceHandler.getEvolutionStage(player)) {
                case 1 -> new PowerLevels(4, 4, 0);
                case 2 -> new PowerLevels(6, 5, 2);
                case 3 -> new PowerLevels(9, 7, 4);
                case 4 -> new PowerLevels(7, 6, 3);
                default -> new PowerLevels(1, 1, 0);
            };
            power = power.max(hollowPower);
        }

        if (PlayerRaceHandler.isHogyokuFused(player)) {
            PowerLevels hogyokuPower = switch (PlayerRaceHandler.getHogyokuStage(player)) {
                case 1 -> new PowerLevels(7, 7, 3);
                case 2 -> new PowerLevels(9, 8, 4);
                case 3 -> new PowerLevels(11, 9, 5);
                default -> new PowerLevels(5, 5, 2);
            };
            power = power.max(hogyokuPower);
        }

        if (IchigoVastoLordeTransformationHandler.isActive(player)) {
            power = power.max(new PowerLevels(7, 7, 4));
        }

        return power;
    }

    /**
     * Hollow players never receive the mask bonus, even while wearing an active mask.
     */
    private static PowerLevels getMaskPower(ServerPlayer player, ItemStack helmet) {
        if (PlayerRaceHandler.isHollow(player)) {
            return PowerLevels.NONE;
        }
        if (!isActiveMask(helmet)) {
            return PowerLevels.NONE;
        }

        int mastery = helmet.m_41784_().m_128451_(MASK_MASTERY_TAG);
        if (mastery >= FULL_MASK_MASTERY) {
            return new PowerLevels(3, 3, 1);
        }
        return new PowerLevels(2, 2, 1);
    }

    /**
     * Requires the HOLLOW_MASK item, a stack that passes m_41782_, and a true auto-activated flag;
     * m_41782_ is tested before the tag is read.
     */
    private static boolean isActiveMask(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.HOLLOW_MASK.get()) && stack.m_41782_() && stack.m_41784_().m_128471_(AUTO_ACTIVATED_TAG);
    }

    /**
     * Levels are 1-based and the amplifier is level minus one, so strength 12 gives amplifier 11.
     * A level of 0 or below adds no effect, and an effect already applied then runs out within two
     * ticks.
     */
    private static void applyPowerEffect(ServerPlayer player, MobEffect effect, int level) {
        if (level <= 0) {
            return;
        }
        player.m_7292_(new MobEffectInstance(effect, EFFECT_DURATION_TICKS, level - 1, false, false, true));
    }

    /**
     * Holds the three effect levels of one power source; NONE is the identity for max.
     */
    private record PowerLevels(int strengthLevel, int resistanceLevel, int speedLevel) {
        private static final PowerLevels NONE = new PowerLevels(0, 0, 0);

        private PowerLevels max(PowerLevels other) {
            return new PowerLevels(
                    Math.max(strengthLevel, other.strengthLevel),
                    Math.max(resistanceLevel, other.resistanceLevel),
                    Math.max(speedLevel, other.speedLevel));
        }
    }
}
