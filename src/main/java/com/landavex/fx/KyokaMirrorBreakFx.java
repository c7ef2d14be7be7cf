/*
 * Spawns a mirror-shatter burst on the server: a level ring of 42 shard particles around the
 * body's middle, then a dense cloud of shard and purple dust at the centre, one extra particle and
 * a sound. The entity overload only feeds its position, height and look vector into the general
 * method.
 */
package com.landavex.fx;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class KyokaMirrorBreakFx {
    private static final DustParticleOptions MIRROR_SHARD =
            new DustParticleOptions(new Vector3f(0.95F, 0.95F, 1.0F), 1.35F);
    private static final DustParticleOptions PURPLE_GLINT =
            new DustParticleOptions(new Vector3f(0.72F, 0.45F, 1.0F), 0.95F);

    private KyokaMirrorBreakFx() {}

    public static void spawn(ServerLevel level, Entity entity) {
        spawn(level, entity.m_20182_(), entity.m_20206_(), entity.m_20154_());
    }

    public static void spawn(ServerLevel level, Vec3 position, double height, Vec3 lookDirection) {
        // Drops the vertical part of the look vector so the ring stays level; if m_82556_ of what
        // is left falls below 0.001, +Z is used instead.
        Vec3 look = new Vec3(lookDirection.f_82479_, 0.0, lookDirection.f_82481_);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        } else {
            look = look.m_82541_();
        }
        // (−z, 0, x) is perpendicular to the flattened look, giving the ring's sideways axis.
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        // Example: a height of 1.8 puts the centre 0.936 above position.
        Vec3 center = position.m_82520_(0.0, height * 0.52, 0.0);

        for (int i = 0; i < 42; i++) {
            double angle = Math.PI * 2.0 * i / 42.0;
            double radius = 0.30 + level.f_46441_.m_188500_() * 0.75;
            // The vertical spread is at least 1.25: height 1.8 gives 1.62, while height 1.0 would
            // give 0.9 and is raised to 1.25.
            double verticalOffset = (level.f_46441_.m_188500_() - 0.5) * Math.max(1.25, height * 0.90);
            // Along the look axis the ring reaches only 0.42 of its sideways radius, so shards
            // spread wider to the sides than front to back.
            Vec3 shard = center
                    .m_82549_(side.m_82490_(Math.cos(angle) * radius))
                    .m_82520_(0.0, verticalOffset, 0.0)
                    .m_82549_(look.m_82490_(Math.sin(angle) * radius * 0.42));

            level.m_8767_(MIRROR_SHARD, shard.f_82479_, shard.f_82480_, shard.f_82481_,
                    1, 0.025, 0.025, 0.025, 0.012);
            // Indices 0, 3, …, 39 add a second particle type, which covers 14 of the 42 shards.
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, shard.f_82479_, shard.f_82480_, shard.f_82481_,
                        1, 0.015, 0.015, 0.015, 0.020);
            }
        }

        level.m_8767_(MIRROR_SHARD, center.f_82479_, center.f_82480_, center.f_82481_,
                28, 0.38, Math.max(0.50, height * 0.38), 0.38, 0.025);
        level.m_8767_(PURPLE_GLINT, center.f_82479_, center.f_82480_, center.f_82481_,
                20, 0.30, Math.max(0.42, height * 0.32), 0.30, 0.018);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 0.05, center.f_82481_,
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11983_, SoundSource.PLAYERS, 0.85F, 1.18F + level.f_46441_.m_188501_() * 0.18F);
    }
}
