// Stand-in for the host class net.minecraft.world.effect.MobEffects: only what the mod uses (see README, stubs/).
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * These effects carry no colour here, and none without a modifier has behaviour of its own: in
 * Minecraft regeneration, wither and the others act through MobEffect's per-tick hook, which this
 * stub leaves to LivingEntity's effect tick.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect("speed", MobEffectCategory.BENEFICIAL)
            .withModifier(Attributes.f_22279_, 0.2D, Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = new MobEffect("slowness", MobEffectCategory.HARMFUL)
            .withModifier(Attributes.f_22279_, -0.15D, Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19599_ = new MobEffect("mining_fatigue", MobEffectCategory.HARMFUL)
            .withModifier(Attributes.f_22283_, -0.1D, Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19600_ = new MobEffect("strength", MobEffectCategory.BENEFICIAL)
            .withModifier(Attributes.f_22281_, 3.0D, Operation.ADDITION);
    public static final MobEffect f_19603_ = new MobEffect("jump_boost", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19604_ = new MobEffect("nausea", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19605_ = new MobEffect("regeneration", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19606_ = new MobEffect("resistance", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19607_ = new MobEffect("fire_resistance", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19608_ = new MobEffect("water_breathing", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19609_ = new MobEffect("invisibility", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19610_ = new MobEffect("blindness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19611_ = new MobEffect("night_vision", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19613_ = new MobEffect("weakness", MobEffectCategory.HARMFUL)
            .withModifier(Attributes.f_22281_, -4.0D, Operation.ADDITION);
    public static final MobEffect f_19615_ = new MobEffect("wither", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19616_ = new MobEffect("health_boost", MobEffectCategory.BENEFICIAL)
            .withModifier(Attributes.f_22276_, 4.0D, Operation.ADDITION);
    public static final MobEffect f_19617_ = new MobEffect("absorption", MobEffectCategory.BENEFICIAL);
}
