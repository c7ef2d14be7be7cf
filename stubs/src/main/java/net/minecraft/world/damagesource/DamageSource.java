// Stand-in for the host class net.minecraft.world.damagesource.DamageSource: only what the mod uses (see README, stubs/).
package net.minecraft.world.damagesource;

public class DamageSource {
}
