// Stand-in for the host class net.minecraft.core.particles.ParticleOptions: only what the mod uses (see README, stubs/).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
