// Stand-in for the host class net.minecraft.world.damagesource.DamageSources: only what the mod uses (see README, stubs/).
package net.minecraft.world.damagesource;

public class DamageSources {
}
