/*
 * Spawns a custom effect's particles on the server. play clamps scale and intensity, builds a
 * direction basis once, and runs each emitter in turn. spawnEmitter works out count, size, color
 * and particle once per emitter. Then, for each particle, it takes an offset and velocity from the
 * emitter's shape sampler, adds random jitter and sends one particle. The samplers place points
 * along the basis axes, so each pattern turns with the given direction.
 */
package com.landavex.fx;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class BleachCustomFxPlayer {
    private static final double FULL_CIRCLE = Math.PI * 2.0D;
    /**
     * The golden angle, roughly 2.39996 radians, spreads points evenly around a sphere in
     * deterministicVolume and fibonacciDirection.
     */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0D - Math.sqrt(5.0D));

    private BleachCustomFxPlayer() {
    }

    public static void play(BleachCustomFxEffect effect, ServerLevel level, Vec3 origin, Vec3 direction, float scale, float intensity) {
        // A missing effect, level or origin makes the call do nothing.
        if (effect == null || level == null || origin == null) {
            return;
        }

        // Scale is kept between 0.15 and 6 and intensity between 0.15 and 5; for example, an
        // intensity of 10 becomes 5.
        float safeScale = clamp(scale, 0.15F, 6.0F);
        float safeIntensity = clamp(intensity, 0.15F, 5.0F);
        BleachFxBasis basis = BleachFxBasis.from(direction);

        for (BleachCustomFxEmitter emitter : effect.emitters()) {
            spawnEmitter(effect, emitter, level, origin, basis, safeScale, safeIntensity);
        }
    }

    private static void spawnEmitter(BleachCustomFxEffect effect,
                                     BleachCustomFxEmitter emitter,
                                     ServerLevel level,
                                     Vec3 origin,
                                     BleachFxBasis basis,
                                     float scale,
                                     float intensity) {
        // Intensity multiplies the emitter count, the result is rounded, and it is then held
        // between 1 and 768. A count of 512 at intensity 5 gives 2560, which is cut to 768. A
        // count of 1 at intensity 0.15 rounds to 0 and is raised to 1.
        int count = Math.max(1, Math.min(768, Math.round(emitter.count() * intensity)));
        float size = emitter.size() * scale;
        BleachFxColor color = emitter.resolveColor(effect);
        ParticleOptions particle = emitter.particle().options(color, size);
        Vec3 base = origin.m_82549_(emitter.offset().resolve(basis, scale));
        Vec3 baseVelocity = emitter.velocity().resolve(basis, scale);
        // Only the jitter uses this random source; every shape offset and velocity is worked out
        // from index and t alone, so the same inputs give the same base pattern each time.
        RandomSource random = level.f_46441_;

        for (int i = 0; i < count; i++) {
            // t runs from 0 for the first particle to 1 for the last, and a single particle gets
            // 0, which avoids dividing by zero; a count of 5 gives t = 0, 0.25, 0.5, 0.75 and 1.
            double t = count == 1 ? 0.0D : i / (double) (count - 1);
            Sample sample = sample(emitter, basis, scale, t, i, count);
            Vec3 jitter = jitter(random, basis, emitter.randomness() * scale);
            Vec3 position = base.m_82549_(sample.offset).m_82549_(jitter);
            // Jitter also adds 0.04 of its own displacement to the velocity, so a particle pushed
            // off the pattern also drifts further the same way.
            Vec3 velocity = baseVelocity.m_82549_(sample.velocity).m_82549_(jitter.m_82490_(0.04D));
            particle(level, particle, position, velocity, emitter.speed());
        }
    }

    private static Sample sample(BleachCustomFxEmitter emitter,
                                 BleachFxBasis basis,
                                 float scale,
                                 double t,
                                 int index,
                                 int count) {
        BleachFxVector spread = emitter.spread();
        // The switch covers every BleachCustomFxShape, so a new shape needs its own sampler here.
        return switch (emitter.shape()) {
            case POINT -> samplePoint(spread, basis, scale, index, count);
            case LINE -> sampleLine(spread, basis, scale, t);
            case ARC -> sampleArc(emitter, spread, basis, scale, t);
            case RING -> sampleRing(spread, basis, scale, index, count);
            case BURST -> sampleBurst(spread, basis, scale, index, count);
            case SPIRAL -> sampleSpiral(emitter, spread, basis, scale, t);
        };
    }

    /**
     * POINT spreads the particles over the surface of an ellipsoid stretched by spread on each
     * axis, not onto one spot, and gives them no extra velocity.
     */
    private static Sample samplePoint(BleachFxVector spread, BleachFxBasis basis, float scale, int index, int count) {
        Vec3 offset = deterministicVolume(spread, basis, scale, index, count);
        return new Sample(offset, Vec3.f_82478_);
    }

    /**
     * LINE centres the particles on the base along the resolved spread vector, from -0.5 to +0.5
     * of it; t = 0.25 puts a particle a quarter of the way from the -0.5 end.
     */
    private static Sample sampleLine(BleachFxVector spread, BleachFxBasis basis, float scale, double t) {
        Vec3 axis = spread.resolve(basis, scale);
        return new Sample(axis.m_82490_(t - 0.5D), Vec3.f_82478_);
    }

    private static Sample sampleArc(BleachCustomFxEmitter emitter,
                                    BleachFxVector spread,
                                    BleachFxBasis basis,
                                    float scale,
                                    double t) {
        double angle = Math.toRadians(Mth.m_14179_((float) t, emitter.arcStart(), emitter.arcEnd()));
        // The sine of the angle feeds the right axis and the cosine feeds the up axis, so an angle
        // of 0 lies along up and 90 degrees lies along right; the arc also advances along forward
        // as t grows.
        Vec3 offset = basis.right().m_82490_(Math.sin(angle) * spread.right() * scale)
                .m_82549_(basis.up().m_82490_(Math.cos(angle) * spread.up() * scale))
                .m_82549_(basis.forward().m_82490_((t - 0.5D) * spread.forward() * scale));
        // The velocity points outward along the same angle, at 0.02 times scale.
        Vec3 velocity = basis.right().m_82490_(Math.sin(angle) * 0.02D * scale)
                .m_82549_(basis.up().m_82490_(Math.cos(angle) * 0.02D * scale));
        return new Sample(offset, velocity);
    }

    private static Sample sampleRing(BleachFxVector spread, BleachFxBasis basis, float scale, int index, int count) {
        // Dividing by count rather than count - 1 keeps the last particle from landing on the
        // first; 4 particles sit at 0, 90, 180 and 270 degrees, and the whole ring is pushed
        // forward by spread.forward.
        double angle = FULL_CIRCLE * index / count;
        Vec3 offset = basis.right().m_82490_(Math.cos(angle) * spread.right() * scale)
                .m_82549_(basis.up().m_82490_(Math.sin(angle) * spread.up() * scale))
                .m_82549_(basis.forward().m_82490_(spread.forward() * scale));
        return new Sample(offset, Vec3.f_82478_);
    }

    private static Sample sampleBurst(BleachFxVector spread, BleachFxBasis basis, float scale, int index, int count) {
        Vec3 outward = fibonacciDirection(index, count, basis);
        // The radius is the largest spread axis, at least 0.05, times scale; each particle also
        // flies outward at 0.08 times scale.
        double radius = Math.max(0.05D, spread.largestAxis()) * scale;
        Vec3 offset = outward.m_82490_(radius);
        Vec3 velocity = outward.m_82490_(0.08D * scale);
        return new Sample(offset, velocity);
    }

    private static Sample sampleSpiral(BleachCustomFxEmitter emitter,
                                       BleachFxVector spread,
                                       BleachFxBasis basis,
                                       float scale,
                                       double t) {
        // turns sets how many full circles the spiral makes as t goes from 0 to 1, and the
        // velocity below runs along the circle at 0.03 times scale.
        double angle = FULL_CIRCLE * emitter.turns() * t;
        Vec3 offset = basis.right().m_82490_(Math.cos(angle) * spread.right() * scale)
                .m_82549_(basis.up().m_82490_(Math.sin(angle) * spread.up() * scale))
                .m_82549_(basis.forward().m_82490_((t - 0.5D) * spread.forward() * scale));
        Vec3 velocity = basis.right().m_82490_(-Math.sin(angle) * 0.03D * scale)
                .m_82549_(basis.up().m_82490_(Math.cos(angle) * 0.03D * scale));
        return new Sample(offset, velocity);
    }

    private static Vec3 deterministicVolume(BleachFxVector spread, BleachFxBasis basis, float scale, int index, int count) {
        // Without this guard a lone particle would sit spread.right times scale away from the
        // base, because the formula gives z = 0 and angle 0 when count is 1.
        if (count <= 1) {
            return Vec3.f_82478_;
        }
        double angle = GOLDEN_ANGLE * index;
        // z moves from near 1 to near -1 in equal steps, and radius keeps each point on a unit
        // sphere before spread stretches it; with a count of 4, z is 0.75, 0.25, -0.25 and -0.75.
        double z = 1.0D - (2.0D * index + 1.0D) / count;
        double radius = Math.sqrt(Math.max(0.0D, 1.0D - z * z));
        double right = Math.cos(angle) * radius * spread.right() * scale;
        double up = z * spread.up() * scale;
        double forward = Math.sin(angle) * radius * spread.forward() * scale;
        return basis.right().m_82490_(right).m_82549_(basis.up().m_82490_(up)).m_82549_(basis.forward().m_82490_(forward));
    }

    /**
     * Uses the same sphere layout as deterministicVolume, but without stretching, so it yields
     * only a direction; it has no one-particle guard, so a lone burst particle points along right.
     */
    private static Vec3 fibonacciDirection(int index, int count, BleachFxBasis basis) {
        double angle = GOLDEN_ANGLE * index;
        double z = 1.0D - (2.0D * index + 1.0D) / count;
        double radius = Math.sqrt(Math.max(0.0D, 1.0D - z * z));
        return basis.right().m_82490_(Math.cos(angle) * radius)
                .m_82549_(basis.up().m_82490_(z))
                .m_82549_(basis.forward().m_82490_(Math.sin(angle) * radius))
                .m_82541_();
    }

    private static Vec3 jitter(RandomSource random, BleachFxBasis basis, double amount) {
        // Zero randomness skips the three random draws and adds no offset.
        if (amount <= 0.0D) {
            return Vec3.f_82478_;
        }
        // Each basis axis gets its own random draw, centred on zero and scaled by amount.
        return basis.forward().m_82490_((random.m_188500_() - 0.5D) * amount)
                .m_82549_(basis.right().m_82490_((random.m_188500_() - 0.5D) * amount))
                .m_82549_(basis.up().m_82490_((random.m_188500_() - 0.5D) * amount));
    }

    private static void particle(ServerLevel level, ParticleOptions particle, Vec3 position, Vec3 velocity, double speed) {
        level.m_8767_(particle, position.f_82479_, position.f_82480_, position.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, speed);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Pairs the position offset a shape gives with the extra velocity it adds; shapes that add no
     * motion use a zero vector.
     */
    private record Sample(Vec3 offset, Vec3 velocity) {
    }
}
