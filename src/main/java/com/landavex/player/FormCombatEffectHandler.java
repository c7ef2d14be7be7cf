/*
 * Keeps status effects and a max-health modifier on living entities in step with their form, race
 * state and the blades they carry, all driven from one server-side living-tick subscriber. Players
 * are handled every tick: the health modifier is resized, race and held-item profiles are laid on
 * as two-tick effects, and a paced heal stands in for short regeneration. Other entities are
 * handled every 20 ticks with their type profile and held-item profile, using long effects that
 * are renewed before they run out. Every profile goes through effects(), which only grants,
 * upgrades or renews, so when profiles overlap the highest amplifier of an effect is the one that
 * stays.
 */
package com.landavex.player;

import com.landavex.Bleach_mod;
import com.landavex.entity.AdjuchasEntity;
import com.landavex.entity.GillianEntity;
import com.landavex.entity.HollowBruteEntity;
import com.landavex.entity.HollowEntity;
import com.landavex.entity.HollowStalkerEntity;
import com.landavex.entity.HyorinmaruSpiritEntity;
import com.landavex.entity.IchigoEntity;
import com.landavex.entity.KyokaPlayerCloneEntity;
import com.landavex.entity.NozarashiSpiritEntity;
import com.landavex.entity.RukiaEntity;
import com.landavex.entity.SakanadeSpiritEntity;
import com.landavex.entity.UlquiorraEntity;
import com.landavex.entity.VastoLordeEntity;
import com.landavex.entity.YamamotoEntity;
import com.landavex.entity.ZangetsuSpiritEntity;
import com.landavex.item.HollowMaskActivationHandler;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the mod id "bleach_mod", so the static onLivingTick below
 * is found as a subscriber without manual registration.
 */
@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class FormCombatEffectHandler {
    /**
     * Cadence for non-player entities: their profiles are reapplied only on ticks where the tick
     * counter is a multiple of this value.
     */
    private static final int REFRESH_INTERVAL_TICKS = 20;
    /**
     * Length given to non-player effects; it is much longer than the 20-tick cadence, so an effect
     * cannot lapse between two passes.
     */
    private static final int EFFECT_DURATION_TICKS = 240;
    /**
     * Works out to 240 - 20 = 220. A non-player effect at the same level is renewed once fewer
     * than 220 ticks remain, which is after roughly one pass has gone by.
     */
    private static final int EFFECT_REFRESH_THRESHOLD_TICKS = EFFECT_DURATION_TICKS - REFRESH_INTERVAL_TICKS;
    /**
     * Player effects last only 2 ticks and are reapplied every tick, so they drop almost at once
     * when the form, race state or held item that grants them goes away.
     */
    private static final int PLAYER_EFFECT_DURATION_TICKS = 2;
    /**
     * Fixed id under which the single max-health modifier is looked up, replaced and removed; it
     * must stay stable so an existing modifier is found again.
     */
    private static final UUID PLAYER_HEALTH_BOOST_ID = UUID.fromString("a423c8b7-5e65-45f5-a216-d3f93f041487");
    private static final String PLAYER_HEALTH_BOOST_NAME = "Bleach mode max health";
    /**
     * Each amplifier level adds this much max health on top of a base step. For example, amplifier
     * 0 gives 4.0 and amplifier 3 gives 4.0 * 4 = 16.0.
     */
    private static final double HEALTH_PER_AMPLIFIER_LEVEL = 4.0D;
    /**
     * Highest f_19606_ amplifier a player may receive unless canNegateDamage holds. Larger profile
     * values, such as 6 from the Vasto Lorde transformation, are clamped to 3.
     */
    private static final int MAX_NON_IMMUNE_RESISTANCE_AMPLIFIER = 3;

    private FormCombatEffectHandler() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Work continues only when the level's f_46443_ flag is false and m_6084_ holds for the
        // entity; otherwise the tick is ignored.
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !entity.m_6084_()) {
            return;
        }

        // Players run every tick with no cadence check, because their effects last only
        // PLAYER_EFFECT_DURATION_TICKS and would otherwise lapse between passes.
        if (entity instanceof ServerPlayer player) {
            // The health modifier is resized before any effects are applied, so later steps read
            // the up-to-date max health.
            refreshPlayerHealthBoost(player);
            applyPlayerRaceProfile(player);
            applyHeldFormProfile(player);
            // While the mask activation reports regeneration, f_19605_ is granted at amplifier 3.
            // Because effects() never downgrades, a higher level from another profile is kept.
            if (HollowMaskActivationHandler.isActivationRegenerationActive(player)) {
                effects(player,
                    effect(MobEffects.f_19605_, 3));
            }
            // This runs last so it sees the short f_19605_ instance granted by the profiles just
            // above.
            healFromShortRegeneration(player);
            return;
        }

        // Uses the entity's f_19797_ tick counter, so each non-player entity is handled on one
        // tick in 20.
        if (entity.f_19797_ % REFRESH_INTERVAL_TICKS != 0) {
            return;
        }
        // Both profiles are applied independently, so a mob that also holds a listed blade gets
        // both sets of effects, merged by effects().
        applyMobProfile(entity);
        applyHeldFormProfile(entity);
    }

    /**
     * Player regeneration from these profiles lasts too few ticks to reach its own heal tick below
     * amplifier 5, so the heal is given here at one point every 50 >> amplifier ticks.
     */
    private static void healFromShortRegeneration(ServerPlayer player) {
        // The heal only runs for an instance with at most PLAYER_EFFECT_DURATION_TICKS left. A
        // longer f_19605_ from elsewhere is left to tick on its own.
        MobEffectInstance regeneration = player.m_21124_(MobEffects.f_19605_);
        if (regeneration == null || regeneration.m_19557_() > PLAYER_EFFECT_DURATION_TICKS) {
            return;
        }
        // The spacing halves with each amplifier level. Amplifier 0 gives 50, 1 gives 25, 3 gives
        // 6, so at amplifier 3 one point is healed every 6 ticks. At 5 the shift yields 1 and
        // above that 0, and the interval > 1 test then skips the heal.
        int interval = 50 >> regeneration.m_19564_();
        // Healing only happens while health is below max health, and the tick-counter modulo sets
        // the pace.
        if (interval > 1 && player.f_19797_ % interval == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(1.0F);
        }
    }

    /**
     * Public so other handlers can resize the modifier at once instead of waiting for the next
     * tick. It reconciles one ADDITION modifier under PLAYER_HEALTH_BOOST_ID with the strongest
     * current source and then adjusts current health to match.
     */
    public static void refreshPlayerHealthBoost(ServerPlayer player) {
        AttributeInstance maxHealth = player.m_21051_(Attributes.f_22276_);
        // Without the attribute instance there is nothing to attach the modifier to, so the method
        // returns.
        if (maxHealth == null) {
            return;
        }

        int amplifier = getPlayerHealthBoostAmplifier(player);
        // An amplifier of -1 means no source is active and maps to 0.0. Otherwise the amount is 4
        // * (amplifier + 1); for example, hogyoku stage 3 gives amplifier 7 and therefore 32.0.
        double desiredAmount = amplifier < 0 ? 0.0D : HEALTH_PER_AMPLIFIER_LEVEL * (amplifier + 1);
        AttributeModifier current = maxHealth.m_22111_(PLAYER_HEALTH_BOOST_ID);
        // Returns early when the modifier already carries the desired amount. This keeps the
        // every-tick call from touching the attribute or health.
        if (current != null && Double.compare(current.m_22218_(), desiredAmount) == 0) {
            return;
        }
        // With no modifier present and nothing wanted, there is nothing to change.
        if (current == null && desiredAmount == 0.0D) {
            return;
        }

        // Health and max health are read before the attribute changes so the difference can be
        // applied afterwards.
        float previousHealth = player.m_21223_();
        float previousMaxHealth = player.m_21233_();
        // Any existing modifier under this id is dropped before the new amount is added, so the id
        // only ever carries one modifier.
        if (current != null) {
            maxHealth.m_22120_(PLAYER_HEALTH_BOOST_ID);
        }
        // At amount 0 nothing is added back, which leaves the player with no modifier at all.
        if (desiredAmount > 0.0D) {
            maxHealth.m_22118_(new AttributeModifier(
                PLAYER_HEALTH_BOOST_ID,
                PLAYER_HEALTH_BOOST_NAME,
                desiredAmount,
                AttributeModifier.Operation.ADDITION));
        }

        float newMaxHealth = player.m_21233_();
        // A larger max raises health by the same gain, capped at the new max. For example, 20/20
        // health going to a max of 36 gives 20 + 36 - 20 = 36. A smaller max only clamps health
        // that is now above it.
        if (newMaxHealth > previousMaxHealth) {
            player.m_21153_(Math.min(newMaxHealth, previousHealth + newMaxHealth - previousMaxHealth));
        } else if (previousHealth > newMaxHealth) {
            player.m_21153_(newMaxHealth);
        }
    }

    /**
     * Returns the largest amplifier among all active sources, starting from -1 so that no source
     * means no boost. The held-item checks use holds(), so a sheathed blade counts too.
     */
    private static int getPlayerHealthBoostAmplifier(ServerPlayer player) {
        int amplifier = -1;
        if (IchigoVastoLordeTransformationHandler.isActive(player)) {
            amplifier = Math.max(amplifier, 3);
        }
        if (PlayerRaceHandler.isMugetsu(player)) {
            amplifier = Math.max(amplifier, 5);
        }
        if (PlayerRaceHandler.isHogyokuFused(player)) {
            // Stages 1 to 3 map to 3, 5 and 7. Any other stage value falls to 1 while the player
            // is fused.
            int hogyokuAmplifier = switch (PlayerRaceHandler.getHogyokuStage(player)) {
                case 1 -> 3;
                case 2 -> 5;
                case 3 -> 7;
                default -> 1;
            };
            amplifier = Math.max(amplifier, hogyokuAmplifier);
        }
        if (holds(player, Bleach_mod.ZANGETSU_DANGAI.get())) {
            amplifier = Math.max(amplifier, 3);
        }
        // These three items share the lowest item tier, amplifier 1, which lifts only a weaker or
        // absent boost.
        if (holds(player, Bleach_mod.HYORINMARU_BANKAI.get())
                || holds(player, Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                || holds(player, Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            amplifier = Math.max(amplifier, 1);
        }
        if (holds(player, Bleach_mod.NOZARASHI_BANKAI.get())) {
            amplifier = Math.max(amplifier, 2);
        }
        if (holds(player, Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            amplifier = Math.max(amplifier, 2);
        }
        if (holds(player, Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            amplifier = Math.max(amplifier, 3);
        }
        // The mask boost contributes amplifier 0, worth 4.0 health, and is skipped while the Vasto
        // Lorde transformation is active, which already contributes 3.
        if (HollowMaskActivationHandler.hasActiveHealthBoost(player)
                && !IchigoVastoLordeTransformationHandler.isActive(player)) {
            amplifier = Math.max(amplifier, 0);
        }
        return amplifier;
    }

    /**
     * There are two independent else-if chains: hollow entity types first, then named characters
     * and spirits. Within each chain only the first matching type is applied.
     */
    private static void applyMobProfile(LivingEntity entity) {
        if (entity instanceof GillianEntity) {
            effects(entity,
                effect(MobEffects.f_19600_, 1),
                effect(MobEffects.f_19606_, 1),
                effect(MobEffects.f_19597_, 0),
                effect(MobEffects.f_19607_, 0));
        } else if (entity instanceof VastoLordeEntity) {
            effects(entity,
                effect(MobEffects.f_19600_, 3),
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19596_, 2),
                effect(MobEffects.f_19605_, 1));
        } else if (entity instanceof AdjuchasEntity) {
            effects(entity,
                effect(MobEffects.f_19600_, 2),
                effect(MobEffects.f_19606_, 1),
                effect(MobEffects.f_19596_, 1));
        } else if (entity instanceof HollowBruteEntity) {
            effects(entity,
                effect(MobEffects.f_19600_, 1),
                effect(MobEffects.f_19606_, 1),
                effect(MobEffects.f_19597_, 0));
        } else if (entity instanceof HollowStalkerEntity) {
            effects(entity,
                effect(MobEffects.f_19596_, 1),
                effect(MobEffects.f_19603_, 1),
                effect(MobEffects.f_19600_, 0));
        } else if (entity instanceof HollowEntity) {
            effects(entity,
                effect(MobEffects.f_19600_, 0),
                effect(MobEffects.f_19611_, 0));
        }

        if (entity instanceof UlquiorraEntity ulquiorra) {
            // Form stages 1 and 2 get their own profiles. Every other stage value, including the
            // base form, takes the default branch.
            switch (ulquiorra.getFormStage()) {
                case 1 -> effects(entity,
                    effect(MobEffects.f_19600_, 2),
                    effect(MobEffects.f_19596_, 2),
                    effect(MobEffects.f_19606_, 1),
                    effect(MobEffects.f_19605_, 1),
                    effect(MobEffects.f_19607_, 0));
                case 2 -> effects(entity,
                    effect(MobEffects.f_19600_, 3),
                    effect(MobEffects.f_19596_, 2),
                    effect(MobEffects.f_19606_, 2),
                    effect(MobEffects.f_19605_, 2),
                    effect(MobEffects.f_19607_, 0),
                    effect(MobEffects.f_19611_, 0));
                default -> effects(entity,
                    effect(MobEffects.f_19596_, 0),
                    effect(MobEffects.f_19606_, 0),
                    effect(MobEffects.f_19605_, 0));
            }
        } else if (entity instanceof IchigoEntity ichigo) {
            // The Vasto Lorde form is checked before the stage switch and overrides it completely.
            if (ichigo.isVastoLordeForm()) {
                effects(entity,
                    effect(MobEffects.f_19600_, 4),
                    effect(MobEffects.f_19596_, 2),
                    effect(MobEffects.f_19606_, 3),
                    effect(MobEffects.f_19605_, 2),
                    effect(MobEffects.f_19607_, 0),
                    effect(MobEffects.f_19611_, 0));
            } else {
                switch (ichigo.getFormStage()) {
                    case 1 -> effects(entity,
                        effect(MobEffects.f_19600_, 2),
                        effect(MobEffects.f_19596_, 3),
                        effect(MobEffects.f_19606_, 0));
                    case 2 -> effects(entity,
                        effect(MobEffects.f_19600_, 3),
                        effect(MobEffects.f_19596_, 3),
                        effect(MobEffects.f_19606_, 1),
                        effect(MobEffects.f_19605_, 0));
                    default -> effects(entity,
                        effect(MobEffects.f_19600_, 0),
                        effect(MobEffects.f_19596_, 0));
                }
            }
        } else if (entity instanceof RukiaEntity rukia) {
            switch (rukia.getFormStage()) {
                case 1 -> effects(entity,
                    effect(MobEffects.f_19600_, 2),
                    effect(MobEffects.f_19596_, 1),
                    effect(MobEffects.f_19606_, 0),
                    effect(MobEffects.f_19607_, 0));
                case 2 -> effects(entity,
                    effect(MobEffects.f_19600_, 3),
                    effect(MobEffects.f_19606_, 2),
                    effect(MobEffects.f_19605_, 0),
                    effect(MobEffects.f_19607_, 0));
                default -> effects(entity,
                    effect(MobEffects.f_19596_, 0),
                    effect(MobEffects.f_19606_, 0));
            }
        } else if (entity instanceof YamamotoEntity yamamoto) {
            switch (yamamoto.getFormStage()) {
                case 1 -> effects(entity,
                    effect(MobEffects.f_19600_, 4),
                    effect(MobEffects.f_19606_, 2),
                    effect(MobEffects.f_19607_, 0));
                case 2 -> effects(entity,
                    effect(MobEffects.f_19600_, 6),
                    effect(MobEffects.f_19606_, 3),
                    effect(MobEffects.f_19605_, 1),
                    effect(MobEffects.f_19607_, 0),
                    effect(MobEffects.f_19616_, 2));
                default -> effects(entity,
                    effect(MobEffects.f_19600_, 2),
                    effect(MobEffects.f_19606_, 1),
                    effect(MobEffects.f_19607_, 0));
            }
        } else if (entity instanceof NozarashiSpiritEntity) {
            effects(entity,
                effect(MobEffects.f_19600_, 2),
                effect(MobEffects.f_19606_, 1));
        } else if (entity instanceof HyorinmaruSpiritEntity) {
            effects(entity,
                effect(MobEffects.f_19606_, 1),
                effect(MobEffects.f_19607_, 0),
                effect(MobEffects.f_19608_, 0));
        } else if (entity instanceof SakanadeSpiritEntity) {
            effects(entity,
                effect(MobEffects.f_19596_, 1),
                effect(MobEffects.f_19606_, 0));
        } else if (entity instanceof ZangetsuSpiritEntity) {
            effects(entity,
                effect(MobEffects.f_19600_, 1),
                effect(MobEffects.f_19606_, 1));
        } else if (entity instanceof KyokaPlayerCloneEntity) {
            effects(entity,
                effect(MobEffects.f_19596_, 1),
                effect(MobEffects.f_19606_, 1));
        }
    }

    /**
     * The hollow, Vasto Lorde, mugetsu and hogyoku blocks are independent ifs, so several can
     * apply in one tick. Overlapping effects resolve to the highest amplifier in effects().
     */
    private static void applyPlayerRaceProfile(ServerPlayer player) {
        if (PlayerRaceHandler.isHollow(player)) {
            // Evolution stages 1 to 4 have their own profiles. Any other value falls to the
            // default.
            switch (PlayerRaceHandler.getEvolutionStage(player)) {
                case 1 -> effects(player,
                    effect(MobEffects.f_19600_, 3),
                    effect(MobEffects.f_19606_, 3),
                    effect(MobEffects.f_19597_, 0),
                    effect(MobEffects.f_19607_, 0));
                case 2 -> effects(player,
                    effect(MobEffects.f_19600_, 4),
                    effect(MobEffects.f_19596_, 1),
                    effect(MobEffects.f_19606_, 3));
                case 3 -> effects(player,
                    effect(MobEffects.f_19600_, 7),
                    effect(MobEffects.f_19596_, 3),
                    effect(MobEffects.f_19606_, 4),
                    effect(MobEffects.f_19605_, 0));
                case 4 -> effects(player,
                    effect(MobEffects.f_19600_, 5),
                    effect(MobEffects.f_19596_, 2),
                    effect(MobEffects.f_19606_, 3),
                    effect(MobEffects.f_19605_, 0));
                default -> effects(player,
                    effect(MobEffects.f_19600_, 0),
                    effect(MobEffects.f_19606_, 0),
                    effect(MobEffects.f_19611_, 0));
            }
        }
        if (IchigoVastoLordeTransformationHandler.isActive(player)) {
            effects(player,
                effect(MobEffects.f_19600_, 6),
                effect(MobEffects.f_19596_, 3),
                effect(MobEffects.f_19606_, 6),
                effect(MobEffects.f_19605_, 2),
                effect(MobEffects.f_19607_, 0),
                effect(MobEffects.f_19611_, 0));
        }
        if (PlayerRaceHandler.isMugetsu(player)) {
            effects(player,
                effect(MobEffects.f_19600_, 4),
                effect(MobEffects.f_19596_, 2),
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19605_, 1),
                effect(MobEffects.f_19616_, 5),
                effect(MobEffects.f_19617_, 3),
                effect(MobEffects.f_19607_, 0));
        }
        if (PlayerRaceHandler.isHogyokuFused(player)) {
            // Hogyoku stages 1 to 3 each have a profile. Any other stage while fused uses the
            // default, matching the fallback amplifier of 1 in the health boost.
            switch (PlayerRaceHandler.getHogyokuStage(player)) {
                case 1 -> effects(player,
                    effect(MobEffects.f_19600_, 2),
                    effect(MobEffects.f_19596_, 1),
                    effect(MobEffects.f_19606_, 2),
                    effect(MobEffects.f_19605_, 1),
                    effect(MobEffects.f_19616_, 3),
                    effect(MobEffects.f_19617_, 2),
                    effect(MobEffects.f_19607_, 0));
                case 2 -> effects(player,
                    effect(MobEffects.f_19600_, 4),
                    effect(MobEffects.f_19596_, 2),
                    effect(MobEffects.f_19606_, 3),
                    effect(MobEffects.f_19605_, 2),
                    effect(MobEffects.f_19616_, 5),
                    effect(MobEffects.f_19617_, 3),
                    effect(MobEffects.f_19607_, 0),
                    effect(MobEffects.f_19611_, 0));
                case 3 -> effects(player,
                    effect(MobEffects.f_19600_, 5),
                    effect(MobEffects.f_19596_, 3),
                    effect(MobEffects.f_19606_, 3),
                    effect(MobEffects.f_19605_, 3),
                    effect(MobEffects.f_19616_, 7),
                    effect(MobEffects.f_19617_, 5),
                    effect(MobEffects.f_19603_, 1),
                    effect(MobEffects.f_19607_, 0),
                    effect(MobEffects.f_19611_, 0));
                default -> effects(player,
                    effect(MobEffects.f_19600_, 1),
                    effect(MobEffects.f_19596_, 0),
                    effect(MobEffects.f_19606_, 1),
                    effect(MobEffects.f_19605_, 1),
                    effect(MobEffects.f_19616_, 1),
                    effect(MobEffects.f_19617_, 1),
                    effect(MobEffects.f_19607_, 0));
            }
        }
    }

    /**
     * Each blade family forms its own chain, ordered from strongest form to sealed form, so only
     * the strongest held form of a family applies. Different families stack because their chains
     * are separate.
     */
    private static void applyHeldFormProfile(LivingEntity entity) {
        if (holds(entity, Bleach_mod.ZANGETSU_DANGAI.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 3),
                effect(MobEffects.f_19596_, 2),
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19605_, 0),
                effect(MobEffects.f_19616_, 3));
        } else if (holds(entity, Bleach_mod.TENSA_ZANGETSU.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 1),
                effect(MobEffects.f_19596_, 2),
                effect(MobEffects.f_19606_, 0));
        } else if (holds(entity, Bleach_mod.ZANGETSU_SHIKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 1),
                effect(MobEffects.f_19596_, 0));
        } else if (holds(entity, Bleach_mod.ZANGETSU.get())) {
            effects(entity, effect(MobEffects.f_19600_, 0));
        }

        if (holds(entity, Bleach_mod.HYORINMARU_BANKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19596_, 1),
                effect(MobEffects.f_19616_, 1),
                effect(MobEffects.f_19607_, 0),
                effect(MobEffects.f_19608_, 0));
        } else if (holds(entity, Bleach_mod.HYORINMARU_SHIKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19606_, 1),
                effect(MobEffects.f_19607_, 0));
        } else if (holds(entity, Bleach_mod.HYORINMARU.get())) {
            effects(entity, effect(MobEffects.f_19606_, 0));
        }

        if (holds(entity, Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 2),
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19605_, 0),
                effect(MobEffects.f_19616_, 1),
                effect(MobEffects.f_19607_, 0));
        } else if (holds(entity, Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 1),
                effect(MobEffects.f_19606_, 0),
                effect(MobEffects.f_19607_, 0));
        } else if (holds(entity, Bleach_mod.SODE_NO_SHIRAYUKI.get())) {
            effects(entity, effect(MobEffects.f_19596_, 0));
        }

        if (holds(entity, Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            effects(entity,
                effect(MobEffects.f_19596_, 1),
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19616_, 1),
                effect(MobEffects.f_19611_, 0));
        } else if (holds(entity, Bleach_mod.SAKANADE_SHIKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19596_, 1),
                effect(MobEffects.f_19606_, 0),
                effect(MobEffects.f_19611_, 0));
        } else if (holds(entity, Bleach_mod.SAKANADE.get())) {
            effects(entity, effect(MobEffects.f_19596_, 0));
        }

        if (holds(entity, Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19596_, 1),
                effect(MobEffects.f_19606_, 1),
                effect(MobEffects.f_19611_, 0));
        } else if (holds(entity, Bleach_mod.KYOKA_SUIGETSU.get())) {
            effects(entity, effect(MobEffects.f_19611_, 0));
        }

        if (holds(entity, Bleach_mod.NOZARASHI_BANKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 3),
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19605_, 0),
                effect(MobEffects.f_19616_, 2));
        } else if (holds(entity, Bleach_mod.NOZARASHI_SHIKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 2),
                effect(MobEffects.f_19606_, 0));
        } else if (holds(entity, Bleach_mod.NOZARASHI.get())) {
            effects(entity, effect(MobEffects.f_19600_, 0));
        }

        if (holds(entity, Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 3),
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19605_, 0),
                effect(MobEffects.f_19616_, 2),
                effect(MobEffects.f_19607_, 0));
        } else if (holds(entity, Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 1),
                effect(MobEffects.f_19606_, 0),
                effect(MobEffects.f_19607_, 0));
        } else if (holds(entity, Bleach_mod.RYUJIN_JAKKA.get())
                || holds(entity, Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())) {
            effects(entity, effect(MobEffects.f_19607_, 0));
        }

        if (holds(entity, Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 3),
                effect(MobEffects.f_19596_, 2),
                effect(MobEffects.f_19606_, 2),
                effect(MobEffects.f_19605_, 2),
                effect(MobEffects.f_19616_, 3),
                effect(MobEffects.f_19617_, 2),
                effect(MobEffects.f_19607_, 0),
                effect(MobEffects.f_19611_, 0));
        } else if (holds(entity, Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
            effects(entity,
                effect(MobEffects.f_19600_, 2),
                effect(MobEffects.f_19596_, 1),
                effect(MobEffects.f_19606_, 1),
                effect(MobEffects.f_19605_, 1),
                effect(MobEffects.f_19607_, 0));
        } else if (holds(entity, Bleach_mod.MURCIELAGO_SEALED.get())) {
            effects(entity,
                effect(MobEffects.f_19596_, 0),
                effect(MobEffects.f_19605_, 0));
        }
    }

    /**
     * Checks the main hand and the off hand. For players, the one stack returned by
     * ZanpakutouSheatheHandler also counts, so a sheathed blade keeps its profile active.
     */
    private static boolean holds(LivingEntity entity, Item item) {
        ItemStack mainHand = entity.m_21205_();
        ItemStack offHand = entity.m_21206_();
        if (mainHand.m_150930_(item) || offHand.m_150930_(item)) {
            return true;
        }
        if (entity instanceof ServerPlayer player) {
            ItemStack sheathed = ZanpakutouSheatheHandler.getSheathed(player);
            return sheathed.m_150930_(item);
        }
        return false;
    }

    /**
     * Small factory that keeps the profile tables short.
     */
    private static EffectLevel effect(MobEffect effect, int amplifier) {
        return new EffectLevel(effect, amplifier);
    }

    /**
     * Players get 2-tick effects that are renewed once under 2 ticks remain. Other entities get
     * 240-tick effects that are renewed once under 220 remain.
     */
    private static void effects(LivingEntity entity, EffectLevel... effects) {
        int duration = entity instanceof ServerPlayer ? PLAYER_EFFECT_DURATION_TICKS : EFFECT_DURATION_TICKS;
        int refreshThreshold = entity instanceof ServerPlayer
            ? PLAYER_EFFECT_DURATION_TICKS
            : EFFECT_REFRESH_THRESHOLD_TICKS;
        for (EffectLevel effect : effects) {
            // Players get their extra max health from the attribute modifier, not from this effect.
            if (entity instanceof ServerPlayer && effect.effect() == MobEffects.f_19616_) {
                continue;
            }
            // The amplifier is capped before it is compared with the current instance, so a player
            // without damage negation never holds or requests f_19606_ above 3.
            int amplifier = effect.amplifier();
            if (entity instanceof ServerPlayer player
                    && effect.effect() == MobEffects.f_19606_
                    && !canNegateDamage(player)) {
                amplifier = Math.min(amplifier, MAX_NON_IMMUNE_RESISTANCE_AMPLIFIER);
            }
            MobEffectInstance current = entity.m_21124_(effect.effect());
            // A missing effect or a lower current level counts as new or upgraded. A higher
            // current level is left untouched, so a weaker profile never downgrades a stronger
            // one.
            boolean newlyGrantedOrUpgraded = current == null || current.m_19564_() < amplifier;
            boolean sameLevelNeedsRefresh = current != null
                && current.m_19564_() == amplifier
                && current.m_19557_() < refreshThreshold;
            if (current == null
                    || current.m_19564_() < amplifier
                    || sameLevelNeedsRefresh) {
                float previousMaxHealth = entity.m_21233_();
                float previousHealth = entity.m_21223_();
                // The new instance has ambient false, particles hidden and icon shown. It replaces
                // the current one at the same or a higher level.
                entity.m_7292_(new MobEffectInstance(
                    effect.effect(), duration, amplifier, false, false, true));
                // A new or higher f_19616_ also heals by the max health it added, so the extra
                // health arrives filled in. A same-level refresh adds no max health, so health is
                // only put back to what it was before the refresh.
                if (effect.effect() == MobEffects.f_19616_ && newlyGrantedOrUpgraded) {
                    // For example, max health going from 20 to 28 heals 8, so the new hearts start
                    // full.
                    float addedHealth = entity.m_21233_() - previousMaxHealth;
                    if (addedHealth > 0.0F) {
                        entity.m_5634_(addedHealth);
                    }
                } else if (effect.effect() == MobEffects.f_19616_ && sameLevelNeedsRefresh) {
                    // Health is never restored above the max after the refresh. Previous health 30
                    // with a max of 28 after the refresh restores 28.
                    float restoredHealth = Math.min(previousHealth, entity.m_21233_());
                    if (entity.m_21223_() < restoredHealth) {
                        entity.m_21153_(restoredHealth);
                    }
                }
            }
        }
    }

    /**
     * && binds tighter than ||, so this is true when holding ZANGETSU_DANGAI, or when fused at
     * hogyoku stage 2 or higher. Stages 0 and 1 do not qualify.
     */
    private static boolean canNegateDamage(ServerPlayer player) {
        return holds(player, Bleach_mod.ZANGETSU_DANGAI.get())
            || PlayerRaceHandler.isHogyokuFused(player)
                && PlayerRaceHandler.getHogyokuStage(player) >= 2;
    }

    /**
     * Pairs an effect with the amplifier a profile asks for; effects() may lower the amplifier for
     * players before applying it.
     */
    private record EffectLevel(MobEffect effect, int amplifier) {
    }
}
