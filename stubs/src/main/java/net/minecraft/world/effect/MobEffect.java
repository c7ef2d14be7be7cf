// Stand-in for the host class net.minecraft.world.effect.MobEffect: only what the mod uses (see README, stubs/).
package net.minecraft.world.effect;

public class MobEffect {
}
