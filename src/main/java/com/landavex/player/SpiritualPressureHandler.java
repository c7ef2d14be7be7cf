/*
 * Assigns each living entity a spiritual pressure number and uses it to block damage from much
 * weaker attackers. Players get a value from their skill level, scaled by the strongest of their
 * active form multipliers. Mod entities get fixed or stage-scaled values, and any other entity
 * gets 0. On each hurt event the handler compares attacker and defender pressure, cancels the hit
 * when the attacker falls more than the tolerance below, and sends back a capped amount of damage.
 * All inputs are read from PlayerRaceHandler, the mask and transformation handlers and held or
 * sheathed items; the class keeps no state of its own.
 */
package com.landavex.player;

import com.landavex.Bleach_mod;
import com.landavex.entity.AdjuchasEntity;
import com.landavex.entity.BankaiTrialSpiritEntity;
import com.landavex.entity.DistributorShinigamiEntity;
import com.landavex.entity.GillianEntity;
import com.landavex.entity.HollowBruteEntity;
import com.landavex.entity.HollowEntity;
import com.landavex.entity.HollowStalkerEntity;
import com.landavex.entity.IchigoEntity;
import com.landavex.entity.KyokaPlayerCloneEntity;
import com.landavex.entity.RukiaEntity;
import com.landavex.entity.ShinigamiEntity;
import com.landavex.entity.UlquiorraEntity;
import com.landavex.entity.VastoLordeEntity;
import com.landavex.entity.WanderingSoulEntity;
import com.landavex.entity.YamamotoEntity;
import com.landavex.entity.ZangetsuSpiritEntity;
import com.landavex.item.HollowMaskActivationHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class SpiritualPressureHandler {
    /**
     * These are the pressure bounds for a player in base form: level 1 maps to 10 and level 200
     * maps to 50, before form multipliers raise the value.
     */
    public static final int MIN_PLAYER_PRESSURE = 10;
    public static final int MAX_PLAYER_PRESSURE = 50;
    /**
     * An attacker may be up to this many points below the defender and still hit normally; an
     * attacker 4 or more points below has the hit cancelled.
     */
    private static final int NORMAL_ATTACK_TOLERANCE = 3;
    /**
     * This caps the damage turned back onto a blocked attacker; a hit smaller than the cap is
     * reflected at its full amount.
     */
    private static final float MAX_REFLECTED_DAMAGE = 2.0F;

    private SpiritualPressureHandler() {
    }

    /**
     * Maps levels 1..200 linearly onto 10..50 after clamping, so out-of-range levels take the
     * nearest end. Example: level 100 gives 10 + round(99 * 40 / 199) = 10 + round(19.9) = 30, and
     * level 0 clamps to 1 and gives 10.
     */
    public static int getPlayerPressureForLevel(int shinigamiLevel) {
        int clampedLevel = Math.max(1, Math.min(200, shinigamiLevel));
        return MIN_PLAYER_PRESSURE
                + Math.round(((clampedLevel - 1) * (float) (MAX_PLAYER_PRESSURE - MIN_PLAYER_PRESSURE)) / 199F);
    }

    /**
     * The first matching branch decides the result, so order matters: players come first, quest
     * spirits next at 0, then named entities before generic ones. A player's value is the level
     * figure times the form multiplier, e.g. level 200 with 2.1 gives round(50 * 2.1) = 105;
     * players who are neither shinigami, hollow nor soul get 0.
     */
    public static int getPressure(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            if (PlayerRaceHandler.isShinigami(player) || PlayerRaceHandler.isHollow(player)) {
                return Math.round(getPlayerPressureForLevel(PlayerRaceHandler.getSkillLevel(player))
                        * getPlayerFormMultiplier(player));
            }
            if (PlayerRaceHandler.isSoul(player)) {
                return 1;
            }
            return 0;
        }
        if (isQuestSpirit(entity)) {
            return 0;
        }
        // Named bosses scale a base value by form stage; Yamamoto at stage 2 gives round(50 *
        // 1.75) = round(87.5) = 88, and at stage 0 just 50.
        if (entity instanceof YamamotoEntity yamamoto) {
            return Math.round(50F * stageMultiplier(yamamoto.getFormStage(), 1.35F, 1.75F));
        }
        if (entity instanceof UlquiorraEntity ulquiorra) {
            return Math.round(42F * stageMultiplier(ulquiorra.getFormStage(), 1.4F, 1.7F));
        }
        if (entity instanceof IchigoEntity ichigo) {
            // The Vasto Lorde form replaces the stage scaling with a flat 72.
            if (ichigo.isVastoLordeForm()) {
                return Math.round(72F);
            }
            return Math.round(36F * stageMultiplier(ichigo.getFormStage(), 1.35F, 1.55F));
        }
        if (entity instanceof KyokaPlayerCloneEntity) {
            return 30;
        }
        if (entity instanceof RukiaEntity rukia) {
            return Math.round(27F * stageMultiplier(rukia.getFormStage(), 1.15F, 1.4F));
        }
        if (entity instanceof VastoLordeEntity) {
            return 30;
        }
        if (entity instanceof AdjuchasEntity) {
            return 23;
        }
        if (entity instanceof GillianEntity) {
            return 18;
        }
        // This is checked ahead of the ShinigamiEntity branch, so if this type is a
        // ShinigamiEntity it keeps 14 whatever its shikai state.
        if (entity instanceof DistributorShinigamiEntity) {
            return 14;
        }
        if (entity instanceof ShinigamiEntity shinigami) {
            return shinigami.isShikaiReleased() ? 18 : 14;
        }
        // The specific hollow types are tested before HollowEntity so that, where they extend it,
        // their own values win over the generic 10.
        if (entity instanceof HollowBruteEntity) {
            return 12;
        }
        if (entity instanceof HollowStalkerEntity) {
            return 11;
        }
        if (entity instanceof HollowEntity) {
            return 10;
        }
        if (entity instanceof WanderingSoulEntity) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the ceiling for the player's pressure at top level under the current forms, e.g. 50
     * * 1.2 = 60 for a first-stage hollow. Races other than shinigami and hollow get 0, including
     * souls, whose getPressure is 1.
     */
    public static int getMaxPressure(ServerPlayer player) {
        if (PlayerRaceHandler.isShinigami(player) || PlayerRaceHandler.isHollow(player)) {
            return Math.round(MAX_PLAYER_PRESSURE * getPlayerFormMultiplier(player));
        }
        return 0;
    }

    /**
     * Each source can only raise the multiplier through Math.max, so the strongest active source
     * wins and sources never stack. Example: a stage 2 hollow (1.4) holding a 1.1 form item stays
     * at 1.4, while an active IchigoVastoLordeTransformationHandler state lifts it to 2.0.
     */
    public static float getPlayerFormMultiplier(ServerPlayer player) {
        float formMultiplier = 1.0F;
        if (PlayerRaceHandler.isHollow(player)) {
            formMultiplier = switch (PlayerRaceHandler.getEvolutionStage(player)) {
                case 1 -> 1.2F;
                case 2 -> 1.4F;
                case 3 -> 1.5F;
                // Stage 4 is lower than stage 3, so moving from 3 to 4 lowers the multiplier from
                // 1.5 to 1.45.
                case 4 -> 1.45F;
                default -> 1.0F;
            };
        }

        formMultiplier = Math.max(formMultiplier, getReleaseMultiplier(player));
        // While the mask boost is active, mask mastery of 100 or more gives 1.2 and anything lower
        // gives 1.1.
        if (HollowMaskActivationHandler.hasActiveHealthBoost(player)) {
            formMultiplier = Math.max(formMultiplier,
                    HollowMaskActivationHandler.getMaskMasteryValue(player) >= 100 ? 1.2F : 1.1F);
        }
        if (IchigoVastoLordeTransformationHandler.isActive(player)) {
            formMultiplier = Math.max(formMultiplier, 2.0F);
        }
        if (PlayerRaceHandler.isMugetsu(player)) {
            formMultiplier = Math.max(formMultiplier, 2.1F);
        }
        if (PlayerRaceHandler.isHogyokuFused(player)) {
            formMultiplier = Math.max(formMultiplier, switch (PlayerRaceHandler.getHogyokuStage(player)) {
                case 1 -> 1.5F;
                case 2 -> 1.8F;
                case 3 -> 2.0F;
                // A fused player at any stage other than 1 to 3, including 0, still gets 1.25.
                default -> 1.25F;
            });
        }
        return formMultiplier;
    }

    /**
     * Tests forms from the highest multiplier down and returns on the first hit, so a player
     * carrying two release items gets the larger value. With none held or sheathed it returns the
     * neutral 1.0.
     */
    private static float getReleaseMultiplier(ServerPlayer player) {
        if (hasForm(player, Bleach_mod.ZANGETSU_DANGAI.get())) {
            return 1.8F;
        }
        if (hasForm(player, Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            return 1.75F;
        }
        if (hasForm(player, Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            return 1.7F;
        }
        if (hasForm(player, Bleach_mod.NOZARASHI_BANKAI.get())) {
            return 1.55F;
        }
        if (hasForm(player, Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())) {
            return 1.45F;
        }
        if (hasForm(player, Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
            return 1.45F;
        }
        if (hasForm(player, Bleach_mod.TENSA_ZANGETSU.get())
                || hasForm(player, Bleach_mod.HYORINMARU_BANKAI.get())) {
            return 1.4F;
        }
        if (hasForm(player, Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            return 1.35F;
        }
        if (hasForm(player, Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())) {
            return 1.3F;
        }
        if (hasForm(player, Bleach_mod.NOZARASHI_SHIKAI.get())) {
            return 1.25F;
        }
        if (hasForm(player, Bleach_mod.ZANGETSU_SHIKAI.get())
                || hasForm(player, Bleach_mod.HYORINMARU_SHIKAI.get())
                || hasForm(player, Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || hasForm(player, Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
            return 1.15F;
        }
        if (hasForm(player, Bleach_mod.SAKANADE_SHIKAI.get())) {
            return 1.1F;
        }
        return 1.0F;
    }

    /**
     * A form counts if it is the stack from m_21205_ or m_21206_, or the stack
     * ZanpakutouSheatheHandler holds for the player, so a sheathed blade still raises pressure.
     */
    private static boolean hasForm(ServerPlayer player, Item item) {
        ItemStack sheathed = ZanpakutouSheatheHandler.getSheathed(player);
        return player.m_21205_().m_150930_(item)
                || player.m_21206_().m_150930_(item)
                || sheathed.m_150930_(item);
    }

    /**
     * Stage 0 or below gives 1.0, stage 1 gives first, and stage 2 or higher gives second.
     */
    private static float stageMultiplier(int stage, float first, float second) {
        return stage >= 2 ? second : stage >= 1 ? first : 1.0F;
    }

    /**
     * Quest spirits score 0 pressure and are also exempt from the hurt check in both directions.
     */
    private static boolean isQuestSpirit(LivingEntity entity) {
        return entity instanceof ZangetsuSpiritEntity
                || entity instanceof BankaiTrialSpiritEntity;
    }

    /**
     * Runs at HIGHEST priority so the cancel is decided before lower-priority hurt listeners act
     * on the damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Skips when m_9236_().f_46443_ is set and when the hit has no positive damage, so
        // zero-damage events never trigger reflection.
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0F) {
            return;
        }

        // Only hits whose m_7639_ is a living entity other than the victim are compared; any other
        // damage passes unchanged.
        Entity source = event.getSource().m_7639_();
        if (!(source instanceof LivingEntity attacker) || attacker == event.getEntity()) {
            return;
        }

        if (isQuestSpirit(attacker) || isQuestSpirit(event.getEntity())) {
            return;
        }

        // A much weaker attacker deals no damage and takes a small part of it back instead.
        int attackerPressure = getPressure(attacker);
        int defenderPressure = getPressure(event.getEntity());
        // Example: an attacker at 10 against a defender at 14 gives 13 < 14, so the hit is
        // cancelled; an attacker at 11 gives 14 >= 14, so the hit lands normally.
        if (attackerPressure + NORMAL_ATTACK_TOLERANCE >= defenderPressure) {
            return;
        }

        event.setCanceled(true);
        // A 5-point hit reflects 2 and a 0.5-point hit reflects 0.5. The damage uses a source
        // built from the defender and is applied only while attacker.m_6084_() is true.
        float reflected = Math.min(MAX_REFLECTED_DAMAGE, event.getAmount());
        if (reflected > 0F && attacker.m_6084_()) {
            attacker.m_6469_(event.getEntity().m_269291_().m_269425_(), reflected);
        }
    }
}
