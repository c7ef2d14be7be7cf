// Stand-in for the host class net.minecraft.world.effect.MobEffectCategory: only what the mod uses (see README, stubs/).
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL
}
