// Stand-in for the host class net.minecraft.core.particles.SimpleParticleType: only what the mod uses (see README, stubs/).
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String id;

    public SimpleParticleType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
