/*
 * Spawns server-side particle effects for named presets. Most shapes are built from dust particles
 * in the settings' two colours, with a few fixed particle types mixed in. The public entry points
 * (play, trail, impact, the two charge methods and the ground circle) return early when level or
 * origin is null, and when preset is null for those that take one. Null settings are replaced with
 * defaults for the preset, and any other settings go through clamped(). Shapes are laid out in a
 * right/up/forward basis taken from the direction, sized by settings.scale(), with counts from
 * settings.particles(base). All spawning goes through cluster and particle, which differ only in
 * whether the count passed to the level is positive or zero.
 */
package com.landavex.fx;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static methods, and the private constructor below keeps it from being instantiated.
 */
public final class BleachParticleTool {
    /**
     * One full turn in radians, used to space points evenly around rings: with n points, point i
     * sits at FULL_CIRCLE * i / n.
     */
    private static final double FULL_CIRCLE = Math.PI * 2.0D;

    private BleachParticleTool() {
    }

    /**
     * Convenience overload that passes the preset's default settings, so it never takes the
     * null-settings branch below.
     */
    public static void play(BleachParticlePreset preset, ServerLevel level, Vec3 origin, Vec3 direction) {
        play(preset, level, origin, direction, BleachParticleSettings.defaults(preset));
    }

    public static void play(
        BleachParticlePreset preset,
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        if (level == null || origin == null || preset == null) {
            return;
        }

        BleachParticleSettings safeSettings = settings == null
            ? BleachParticleSettings.defaults(preset)
            : settings.clamped();
        // The direction is passed through safeDirection once here, so each spawn helper below
        // receives the same value.
        Vec3 safeDirection = BleachFxBasis.safeDirection(direction);

        switch (preset) {
            // Four presets share one crescent shape, and only their settings differ. The
            // black-flame variant is chosen inside spawnGetsugaTenshou by primary colour, not by
            // which of these presets was passed.
            case GETSUGA_TENSHOU, TENSA_GETSUGA, FINAL_GETSUGA, CERO_SMALL -> spawnGetsugaTenshou(
                level,
                origin,
                safeDirection,
                safeSettings
            );
            case REIATSU_AURA -> spawnReiatsuAura(level, origin, safeDirection, safeSettings);
            case SHUNPO_STEP -> spawnShunpoStep(level, origin, safeDirection, safeSettings);
            case KIDO_CHARGE -> spawnKidoCharge(level, origin, safeDirection, safeSettings);
            case HADO_ONE -> spawnHadoOne(level, origin, safeDirection, safeSettings);
            case BANKAI_RELEASE -> spawnBankaiRelease(level, origin, safeDirection, safeSettings);
            // Presets with no case here spawn nothing.
            default -> {
            }
        }
    }

    /**
     * Lighter per-tick version of play, for something in motion. Getsuga-family presets get their
     * own sparse trail, HADO_ONE is replayed at 65% intensity, and every other preset is replayed
     * through play at 40% intensity.
     */
    public static void trail(
        BleachParticlePreset preset,
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        if (level == null || origin == null || preset == null) {
            return;
        }

        BleachParticleSettings safeSettings = settings == null
            ? BleachParticleSettings.defaults(preset)
            : settings.clamped();
        Vec3 safeDirection = BleachFxBasis.safeDirection(direction);

        if (preset == BleachParticlePreset.GETSUGA_TENSHOU
            || preset == BleachParticlePreset.TENSA_GETSUGA
            || preset == BleachParticlePreset.FINAL_GETSUGA
            || preset == BleachParticlePreset.CERO_SMALL) {
            spawnGetsugaTrail(level, origin, safeDirection, safeSettings);
            return;
        }

        if (preset == BleachParticlePreset.HADO_ONE) {
            // Goes straight to spawnHadoOne rather than through play, so the settings are not
            // clamped a second time. Intensity 1.0 becomes 0.65.
            spawnHadoOne(level, origin, safeDirection, safeSettings.withIntensity(safeSettings.intensity() * 0.65F));
            return;
        }

        // play clamps the already clamped settings again and re-runs safeDirection on
        // safeDirection, then dispatches by preset. A preset that play does not handle spawns
        // nothing here either.
        play(preset, level, origin, safeDirection, safeSettings.withIntensity(safeSettings.intensity() * 0.4F));
    }

    /**
     * One-shot burst at a hit point, the same for every preset apart from settings. It has two
     * dust clusters of different size and spread, one fixed-type particle, and a ring of shards
     * fanned around the forward axis.
     */
    public static void impact(
        BleachParticlePreset preset,
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        if (level == null || origin == null || preset == null) {
            return;
        }

        BleachParticleSettings safeSettings = settings == null
            ? BleachParticleSettings.defaults(preset)
            : settings.clamped();
        // Unlike play and trail, the raw direction goes straight to BleachFxBasis.from without
        // safeDirection.
        BleachFxBasis basis = BleachFxBasis.from(direction);
        float scale = safeSettings.scale();

        cluster(level, dust(safeSettings.primaryColor(), 1.35F * scale), origin, safeSettings.particles(28), 0.55D * scale, 0.12D);
        cluster(level, dust(safeSettings.secondaryColor(), 0.9F * scale), origin, safeSettings.particles(18), 0.30D * scale, 0.08D);
        cluster(level, ParticleTypes.f_123747_, origin, 1, 0.0D, 0.0D);

        // shards sets both the loop count and the angular step. With 18 shards they sit 20 degrees
        // apart, and with 0 the loop and its division never run.
        int shards = safeSettings.particles(18);
        for (int i = 0; i < shards; i++) {
            double angle = FULL_CIRCLE * i / shards;
            // The direction is a unit ring in the right/up plane plus 0.35 of forward, combined
            // into one vector. The shards therefore spray outward in a cone leaning forward, and
            // each flies at 0.18 * scale.
            Vec3 velocity = basis.right().m_82490_(Math.cos(angle))
                .m_82549_(basis.up().m_82490_(Math.sin(angle)))
                .m_82549_(basis.forward().m_82490_(0.35D))
                .m_82541_();
            particle(level, ParticleTypes.f_123810_, origin, velocity, 0.18D * scale);
        }
    }

    /**
     * Per-tick charge-up effect. chargeTicks drives the rotation and decides which extra layers
     * appear on this tick, so calling it on successive ticks turns the pattern and cycles the
     * layers.
     */
    public static void chargeReiatsu(
        ServerLevel level,
        Vec3 origin,
        BleachParticleSettings settings,
        int chargeTicks
    ) {
        if (level == null || origin == null) {
            return;
        }

        BleachParticleSettings safeSettings = settings == null
            ? BleachParticleSettings.defaults(BleachParticlePreset.REIATSU_AURA)
            : settings.clamped();
        RandomSource random = level.f_46441_;
        float scale = safeSettings.scale();
        DustParticleOptions primary = dust(safeSettings.primaryColor(), 0.95F * scale);
        DustParticleOptions secondary = dust(safeSettings.secondaryColor(), 0.70F * scale);
        // Rotation advances 0.22 rad per tick, so at tick 10 every mote angle is shifted by 2.2
        // rad.
        double spin = chargeTicks * 0.22D;

        int motes = safeSettings.particles(10);
        for (int i = 0; i < motes; i++) {
            double t = random.m_188500_();
            // Motes are spread evenly by index, then offset by the spin and up to 0.35 rad of
            // random jitter, so they never bunch up completely.
            double angle = spin + FULL_CIRCLE * i / motes + random.m_188500_() * 0.35D;
            double radius = (0.45D + random.m_188500_() * 0.65D) * scale;
            double height = (0.10D + t * 2.0D) * scale;
            Vec3 point = origin.m_82520_(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
            // The horizontal part (-sin, cos) is tangent to the circle at the mote's angle, so
            // motes drift around the origin while rising at 0.06 to 0.13 times scale.
            Vec3 velocity = new Vec3(
                -Math.sin(angle) * 0.018D * scale,
                (0.060D + random.m_188500_() * 0.070D) * scale,
                Math.cos(angle) * 0.018D * scale
            );
            particle(level, i % 4 == 0 ? secondary : primary, point, velocity, 1.0D);
        }

        // Every fifth tick adds a ground ring. Its radius grows with chargeTicks % 20 from 0.70 to
        // 1.042 (times scale) and then snaps back; for example, tick 15 gives 0.70 + 15 * 0.018 =
        // 0.97.
        if (chargeTicks % 5 == 0) {
            int ringPoints = safeSettings.particles(18);
            double radius = (0.70D + (chargeTicks % 20) * 0.018D) * scale;
            double height = 0.12D * scale;
            for (int i = 0; i < ringPoints; i++) {
                double angle = spin * 0.35D + FULL_CIRCLE * i / ringPoints;
                Vec3 point = origin.m_82520_(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
                Vec3 velocity = new Vec3(
                    Math.cos(angle) * 0.025D * scale,
                    0.045D * scale,
                    Math.sin(angle) * 0.025D * scale
                );
                particle(level, i % 3 == 0 ? secondary : primary, point, velocity, 1.0D);
            }
        }

        // The extra bursts on every 9th and every 14th tick line up only when chargeTicks is a
        // multiple of 126, or at tick 0, where all four layers fire.
        if (chargeTicks % 9 == 0) {
            cluster(level, ParticleTypes.f_123745_, origin.m_82520_(0.0D, 0.95D * scale, 0.0D), safeSettings.particles(2), 0.45D * scale, 0.035D);
        }

        if (chargeTicks % 14 == 0) {
            cluster(level, ParticleTypes.f_123810_, origin.m_82520_(0.0D, 1.15D * scale, 0.0D), 1, 0.24D * scale, 0.02D);
        }
    }

    /**
     * Fire-themed charge effect with three levels from releaseStage: 0 or below is sealed, 2 or
     * above is bankai, and exactly 1 is neither. The level picks counts, spin rate, sizes,
     * particle types and whether the extra bursts appear.
     */
    public static void chargeRyujinJakka(
        ServerLevel level,
        Vec3 origin,
        BleachParticleSettings settings,
        int chargeTicks,
        int releaseStage
    ) {
        if (level == null || origin == null) {
            return;
        }

        BleachParticleSettings safeSettings = settings == null
            ? BleachParticleSettings.defaults(BleachParticlePreset.REIATSU_AURA)
            : settings.clamped();
        RandomSource random = level.f_46441_;
        boolean sealed = releaseStage <= 0;
        boolean bankai = releaseStage >= 2;
        float scale = safeSettings.scale();
        DustParticleOptions ember = dust(
            safeSettings.primaryColor(),
            (bankai ? 1.20F : 1.0F) * scale
        );
        DustParticleOptions hotCore = dust(
            safeSettings.secondaryColor(),
            (bankai ? 0.90F : 0.75F) * scale
        );
        // Spin rate per tick is 0.14 when sealed, 0.24 at stage 1 and 0.19 at bankai, so stage 1
        // turns fastest.
        double spin = chargeTicks * (bankai ? 0.19D : sealed ? 0.14D : 0.24D);

        // Base tongue counts are 4 when sealed, 14 at stage 1 and 18 at bankai, before
        // settings.particles adjusts them.
        int tongues = safeSettings.particles(bankai ? 18 : sealed ? 4 : 14);
        for (int i = 0; i < tongues; i++) {
            double angle = spin + FULL_CIRCLE * i / tongues + random.m_188500_() * 0.28D;
            double heightProgress = random.m_188500_();
            // In the sealed case radius and height use fixed numbers with no scale factor, while
            // the other cases multiply by scale.
            double radius = sealed
                ? 0.48D + random.m_188500_() * 0.42D
                : (0.38D + random.m_188500_() * (bankai ? 0.82D : 0.62D)) * scale;
            double height = sealed ? 0.12D + heightProgress * 1.85D : (0.08D + heightProgress * (bankai ? 2.70D : 2.20D)) * scale;
            // curl moves the point sideways, perpendicular to its radius, by an amount that swings
            // with height and spin. This bends each column into a wavy tongue, at most 0.10 when
            // sealed or 0.16 * scale otherwise.
            double curl = Math.sin(heightProgress * Math.PI * 2.0D + spin) * (sealed ? 0.10D : 0.16D * scale);
            Vec3 point = origin.m_82520_(
                Math.cos(angle) * radius - Math.sin(angle) * curl,
                height,
                Math.sin(angle) * radius + Math.cos(angle) * curl
            );
            Vec3 risingFlame = new Vec3(
                -Math.sin(angle) * 0.018D * scale,
                ((sealed ? 0.045D : 0.095D) + random.m_188500_() * (sealed ? 0.035D : 0.075D)) * scale,
                Math.cos(angle) * 0.018D * scale
            );
            // Each tongue spawns two particles. When sealed, every tongue uses the first type, and
            // otherwise only every third tongue does, with the rest using the second type.
            particle(
                level,
                sealed || i % 3 == 0
                    ? ParticleTypes.f_175834_
                    : ParticleTypes.f_123744_,
                point,
                risingFlame,
                1.0D
            );
            // The second particle is a dust mote placed 0.08 * scale below the first and moving at
            // 70% of its velocity. Every fourth tongue uses the hotCore colour.
            particle(
                level,
                i % 4 == 0 ? hotCore : ember,
                point.m_82520_(0.0D, -0.08D * scale, 0.0D),
                risingFlame.m_82490_(0.70D),
                1.0D
            );
        }

        // Sealed rings appear every 10 ticks and unsealed ones every 3, both checked against the
        // same chargeTicks counter.
        int ringInterval = sealed ? 10 : 3;
        if (chargeTicks % ringInterval == 0) {
            int ringPoints = safeSettings.particles(bankai ? 22 : sealed ? 5 : 16);
            double ringRadius = sealed ? 0.90D : (bankai ? 1.15D : 0.88D) * scale;
            for (int i = 0; i < ringPoints; i++) {
                double angle = spin * 0.45D + FULL_CIRCLE * i / ringPoints;
                Vec3 point = origin.m_82520_(Math.cos(angle) * ringRadius, 0.10D * scale, Math.sin(angle) * ringRadius);
                // The upward speed steps by i % 3, giving three speed tiers around the ring. At
                // stage 1 with scale 1 these are 0.090, 0.115 and 0.140.
                Vec3 velocity = new Vec3(
                    Math.cos(angle) * (sealed ? 0.008D : 0.020D) * scale,
                    ((sealed ? 0.040D : 0.090D) + (i % 3) * (sealed ? 0.008D : 0.025D)) * scale,
                    Math.sin(angle) * (sealed ? 0.008D : 0.020D) * scale
                );
                particle(level, sealed || i % 2 != 0 ? ParticleTypes.f_175834_ : ParticleTypes.f_123744_, point, velocity, 1.0D);
            }
        }

        // These two bursts never appear when sealed. Bankai raises their base counts from 1 to 3
        // and from 2 to 5.
        if (!sealed && chargeTicks % 7 == 0) {
            cluster(
                level,
                ParticleTypes.f_123756_,
                origin.m_82520_(0.0D, 0.25D * scale, 0.0D),
                safeSettings.particles(bankai ? 3 : 1),
                0.55D * scale,
                0.025D
            );
        }

        if (!sealed && chargeTicks % 10 == 0) {
            cluster(level, ParticleTypes.f_123762_, origin.m_82520_(0.0D, 1.15D * scale, 0.0D), safeSettings.particles(bankai ? 5 : 2), 0.60D * scale, 0.025D);
        }
    }

    /**
     * Single burst of two flat rings around a point: an outer ring of 1.75 * scale drifting
     * outward and upward, and an inner ring of 0.85 * scale rising straight up. A fixed-type
     * particle and a small cluster sit above the centre.
     */
    public static void reiatsuGroundCircle(ServerLevel level, Vec3 origin, BleachParticleSettings settings) {
        if (level == null || origin == null) {
            return;
        }

        BleachParticleSettings safeSettings = settings == null
            ? BleachParticleSettings.defaults(BleachParticlePreset.REIATSU_AURA)
            : settings.clamped();
        float scale = safeSettings.scale();
        DustParticleOptions primary = dust(safeSettings.primaryColor(), 1.25F * scale);
        DustParticleOptions secondary = dust(safeSettings.secondaryColor(), 0.90F * scale);
        int outerPoints = safeSettings.particles(72);
        int innerPoints = safeSettings.particles(42);
        // Lifted 0.08 with no scale factor, so the rings sit just above the origin at any scale.
        Vec3 center = origin.m_82520_(0.0D, 0.08D, 0.0D);

        for (int i = 0; i < outerPoints; i++) {
            double angle = FULL_CIRCLE * i / outerPoints;
            Vec3 point = center.m_82520_(Math.cos(angle) * 1.75D * scale, 0.0D, Math.sin(angle) * 1.75D * scale);
            Vec3 velocity = new Vec3(
                Math.cos(angle) * 0.035D * scale,
                0.035D * scale,
                Math.sin(angle) * 0.035D * scale
            );
            // In the outer ring every third point uses the secondary colour. The inner ring below
            // alternates colours on even and odd indices.
            particle(level, i % 3 == 0 ? secondary : primary, point, velocity, 1.0D);
        }

        for (int i = 0; i < innerPoints; i++) {
            double angle = FULL_CIRCLE * i / innerPoints;
            Vec3 point = center.m_82520_(Math.cos(angle) * 0.85D * scale, 0.0D, Math.sin(angle) * 0.85D * scale);
            Vec3 velocity = new Vec3(0.0D, 0.055D * scale, 0.0D);
            particle(level, i % 2 == 0 ? primary : secondary, point, velocity, 1.0D);
        }

        cluster(level, ParticleTypes.f_123747_, center.m_82520_(0.0D, 0.80D * scale, 0.0D), 1, 0.0D, 0.0D);
        cluster(level, ParticleTypes.f_123810_, center.m_82520_(0.0D, 0.25D * scale, 0.0D), safeSettings.particles(10), 0.55D * scale, 0.04D);
    }

    /**
     * Draws a tall crescent blade in front of the origin. It is built from five parallel ribs, a
     * wider outer edge, a core line from the origin forward, and either black flames or one
     * fixed-type particle at the centre.
     */
    private static void spawnGetsugaTenshou(
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        BleachFxBasis basis = BleachFxBasis.from(direction);
        // Chosen by colour alone, so any preset whose settings use PURE_BLACK as primary colour
        // gets the black-flame branch, and a black Getsuga with another colour does not.
        boolean finalGetsuga = settings.primaryColor().equals(BleachFxColor.PURE_BLACK);
        float scale = settings.scale();
        DustParticleOptions primary = dust(settings.primaryColor(), 1.35F * scale);
        DustParticleOptions secondary = dust(settings.secondaryColor(), 0.90F * scale);
        // The blade's centre is 1.0 * scale forward of the origin and 0.25 * scale along up.
        Vec3 center = origin.m_82549_(basis.forward().m_82490_(1.00D * scale)).m_82549_(basis.up().m_82490_(0.25D * scale));
        int samples = settings.particles(54);
        int ribs = 5;

        for (int rib = 0; rib < ribs; rib++) {
            // With ribs = 5, ribOffset runs -2, -1, 0, 1, 2, so rib 2 is the middle rib and uses
            // the secondary colour.
            double ribOffset = rib - (ribs - 1) * 0.5D;
            for (int i = 0; i < samples; i++) {
                // The samples == 1 guard avoids dividing by zero and puts the single point at t =
                // 0.
                double t = samples == 1 ? 0.0D : (double) i / (samples - 1);
                // blade goes from 0 at the tips up to 1 at mid-height. Math.max keeps pow's base
                // from going negative, and the 0.72 exponent fattens the taper. At t = 0.25, blade
                // is about 0.707 and taper about 0.779.
                double blade = Math.sin(Math.PI * t);
                double taper = Math.pow(Math.max(0.0D, blade), 0.72D);
                // Height spans -2.45 to +2.45 times scale. The side curve bends the blade by up to
                // 0.22 * scale, and ribs spread apart by 0.18 * scale per offset, but only where
                // taper is above 0.
                double height = (t - 0.5D) * 4.90D * scale;
                double sideCurve = Math.sin((t - 0.5D) * Math.PI) * 0.22D * scale;
                double side = sideCurve + ribOffset * 0.18D * scale * taper;
                double depth = (0.58D * blade + ribOffset * 0.05D) * scale;
                Vec3 point = center
                    .m_82549_(basis.forward().m_82490_(depth))
                    .m_82549_(basis.right().m_82490_(side))
                    .m_82549_(basis.up().m_82490_(height));
                Vec3 velocity = basis.forward().m_82490_(0.09D).m_82549_(basis.up().m_82490_((t - 0.5D) * 0.018D));
                particle(level, rib == 2 ? secondary : primary, point, velocity, 1.0D);
                // Only the middle rib, every fifth sample, and only when not using the black-flame
                // branch, gets an extra fixed-type particle pushed 0.08 * scale further forward.
                if (!finalGetsuga && rib == 2 && i % 5 == 0) {
                    particle(level, ParticleTypes.f_123810_, point.m_82549_(basis.forward().m_82490_(0.08D * scale)), basis.forward(), 0.06D * scale);
                }
            }
        }

        int edgeSamples = settings.particles(36);
        for (int i = 0; i < edgeSamples; i++) {
            double t = edgeSamples == 1 ? 0.0D : (double) i / (edgeSamples - 1);
            double blade = Math.sin(Math.PI * t);
            // The edge is taller (±2.675 * scale), curves wider (0.42) and bulges further forward
            // (0.72) than the ribs, so it outlines them.
            double height = (t - 0.5D) * 5.35D * scale;
            double side = Math.sin((t - 0.5D) * Math.PI) * 0.42D * scale;
            Vec3 point = center
                .m_82549_(basis.forward().m_82490_(0.72D * blade * scale))
                .m_82549_(basis.right().m_82490_(side))
                .m_82549_(basis.up().m_82490_(height));
            particle(level, secondary, point, basis.forward(), 0.08D * scale);
        }

        int coreSamples = settings.particles(30);
        for (int i = 0; i < coreSamples; i++) {
            // Math.max(1, ...) does the same job as the guard above: one core sample gives t = 0.
            // The core runs from the origin out to 3.8 * scale along forward.
            double t = (double) i / Math.max(1, coreSamples - 1);
            Vec3 point = origin.m_82549_(basis.forward().m_82490_(t * 3.80D * scale));
            cluster(level, primary, point, 1, 0.09D * scale, 0.04D);
        }

        if (finalGetsuga) {
            spawnBlackFlames(level, center, basis, settings, 42);
        } else {
            cluster(level, ParticleTypes.f_123747_, center, 1, 0.0D, 0.0D);
        }
    }

    /**
     * Per-tick trail for the crescent presets. Points are scattered randomly over a blade-shaped
     * band near the origin, rather than along the fixed curve that play draws.
     */
    private static void spawnGetsugaTrail(
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        BleachFxBasis basis = BleachFxBasis.from(direction);
        boolean finalGetsuga = settings.primaryColor().equals(BleachFxColor.PURE_BLACK);
        RandomSource random = level.f_46441_;
        float scale = settings.scale();
        DustParticleOptions primary = dust(settings.primaryColor(), 1.05F * scale);
        DustParticleOptions secondary = dust(settings.secondaryColor(), 0.72F * scale);
        int samples = settings.particles(24);

        for (int i = 0; i < samples; i++) {
            double t = random.m_188500_();
            double blade = Math.sin(Math.PI * t);
            double height = (t - 0.5D) * 4.40D * scale;
            // Side scatter is multiplied by blade, so the band is up to 0.62 * scale wide at
            // mid-height and narrows to nothing at the tips.
            double side = (random.m_188500_() - 0.5D) * 0.62D * scale * blade;
            double back = random.m_188500_() * 1.15D * scale;
            Vec3 point = origin
                .m_82546_(basis.forward().m_82490_(back))
                .m_82549_(basis.right().m_82490_(side))
                .m_82549_(basis.up().m_82490_(height));
            Vec3 velocity = basis.forward().m_82490_(0.045D).m_82549_(randomVector(random, basis, 0.018D));
            particle(level, i % 4 == 0 ? secondary : primary, point, velocity, 1.0D);
        }

        if (finalGetsuga) {
            spawnBlackFlames(level, origin, basis, settings, 12);
        } else if (random.m_188501_() < 0.70F * settings.intensity()) {
            cluster(level, ParticleTypes.f_123810_, origin, 1, 0.08D * scale, 0.02D);
        }
    }

    /**
     * Scatters dark dust points through a box around origin, about 1.5 wide, 5.0 tall and 0.9 deep
     * at scale 1. Each point moves mostly along up with a small sideways curl. baseCount is scaled
     * by settings.particles, and every fourth point uses the larger FLAME_BLACK dust.
     */
    private static void spawnBlackFlames(
        ServerLevel level,
        Vec3 origin,
        BleachFxBasis basis,
        BleachParticleSettings settings,
        int baseCount
    ) {
        RandomSource random = level.f_46441_;
        float scale = settings.scale();
        DustParticleOptions black = dust(BleachFxColor.PURE_BLACK, 0.80F * scale);
        DustParticleOptions blackCore = dust(BleachFxColor.FLAME_BLACK, 1.20F * scale);
        int flames = settings.particles(baseCount);

        for (int i = 0; i < flames; i++) {
            double side = (random.m_188500_() - 0.5D) * 1.5D * scale;
            double height = (random.m_188500_() - 0.5D) * 5.0D * scale;
            double depth = (random.m_188500_() - 0.5D) * 0.9D * scale;
            Vec3 point = origin
                .m_82549_(basis.right().m_82490_(side))
                .m_82549_(basis.up().m_82490_(height))
                .m_82549_(basis.forward().m_82490_(depth));
            double curl = (random.m_188500_() - 0.5D) * 0.070D * scale;
            Vec3 velocity = basis.up().m_82490_((0.080D + random.m_188500_() * 0.160D) * scale)
                .m_82549_(basis.right().m_82490_(curl))
                .m_82546_(basis.forward().m_82490_(random.m_188500_() * 0.035D * scale));
            particle(level, i % 4 == 0 ? blackCore : black, point, velocity, 1.0D);
        }
    }

    /**
     * Three stacked rings plus rising motes form an aura around the origin.
     */
    private static void spawnReiatsuAura(
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        BleachFxBasis basis = BleachFxBasis.from(direction);
        RandomSource random = level.f_46441_;
        float scale = settings.scale();
        DustParticleOptions primary = dust(settings.primaryColor(), 1.10F * scale);
        DustParticleOptions secondary = dust(settings.secondaryColor(), 0.80F * scale);
        int ringPoints = settings.particles(24);

        // Ring heights are 0.20, 0.75 and 1.30, and radii 0.65, 0.77 and 0.89, all times scale.
        // Each ring gets its own random starting phase, and the middle ring uses the secondary
        // colour.
        for (int ring = 0; ring < 3; ring++) {
            double height = (0.20D + ring * 0.55D) * scale;
            double radius = (0.65D + ring * 0.12D) * scale;
            double phase = random.m_188500_() * FULL_CIRCLE;
            for (int i = 0; i < ringPoints; i++) {
                double angle = phase + FULL_CIRCLE * i / ringPoints;
                // The ring lies in the plane spanned by basis.right() and basis.forward(), while
                // height is added along world Y. If the basis is tilted, the rings tilt with it
                // but still stack vertically.
                Vec3 point = origin
                    .m_82549_(basis.right().m_82490_(Math.cos(angle) * radius))
                    .m_82549_(new Vec3(0.0D, height, 0.0D))
                    .m_82549_(basis.forward().m_82490_(Math.sin(angle) * radius));
                Vec3 velocity = new Vec3(0.0D, 0.055D * scale, 0.0D).m_82549_(randomVector(random, basis, 0.015D));
                particle(level, ring == 1 ? secondary : primary, point, velocity, 1.0D);
            }
        }

        int motes = settings.particles(46);
        for (int i = 0; i < motes; i++) {
            double angle = random.m_188500_() * FULL_CIRCLE;
            double radius = (0.25D + random.m_188500_() * 0.95D) * scale;
            double height = random.m_188500_() * 2.15D * scale;
            Vec3 point = origin
                .m_82549_(basis.right().m_82490_(Math.cos(angle) * radius))
                .m_82549_(basis.forward().m_82490_(Math.sin(angle) * radius))
                .m_82520_(0.0D, height, 0.0D);
            // Every fifth mote is a fixed particle type instead of primary-colour dust.
            ParticleOptions particle = i % 5 == 0 ? ParticleTypes.f_123745_ : primary;
            particle(level, particle, point, new Vec3(0.0D, 0.05D * scale, 0.0D), 1.0D);
        }
    }

    /**
     * Dash effect: a ring of points pushed outward at the origin, streaks scattered over a
     * distance of up to 3.2 * scale along the forward axis, and a small cluster at ground level.
     */
    private static void spawnShunpoStep(
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        BleachFxBasis basis = BleachFxBasis.from(direction);
        RandomSource random = level.f_46441_;
        float scale = settings.scale();
        DustParticleOptions gold = dust(settings.primaryColor(), 0.95F * scale);
        DustParticleOptions white = dust(settings.secondaryColor(), 0.75F * scale);
        int ringPoints = settings.particles(34);

        for (int i = 0; i < ringPoints; i++) {
            double angle = FULL_CIRCLE * i / ringPoints;
            double radius = 0.92D * scale;
            Vec3 point = origin
                .m_82549_(basis.right().m_82490_(Math.cos(angle) * radius))
                .m_82549_(basis.forward().m_82490_(Math.sin(angle) * radius))
                .m_82520_(0.0D, 0.08D * scale, 0.0D);
            // Outward speed is a fixed 0.060 with no scale factor, unlike the ring radius.
            Vec3 velocity = basis.right().m_82490_(Math.cos(angle) * 0.060D)
                .m_82549_(basis.forward().m_82490_(Math.sin(angle) * 0.060D));
            particle(level, i % 2 == 0 ? gold : white, point, velocity, 1.0D);
        }

        int streaks = settings.particles(28);
        for (int i = 0; i < streaks; i++) {
            double distance = random.m_188500_() * 3.20D * scale;
            double side = (random.m_188500_() - 0.5D) * 0.75D * scale;
            double height = random.m_188500_() * 0.80D * scale;
            Vec3 point = origin
                .m_82546_(basis.forward().m_82490_(distance))
                .m_82549_(basis.right().m_82490_(side))
                .m_82520_(0.0D, height, 0.0D);
            // Every third streak is a fixed particle type and the rest are gold dust. All of them
            // use basis.forward() as the direction, scaled by 0.09 * scale through the particle()
            // helper.
            particle(level, i % 3 == 0 ? ParticleTypes.f_123796_ : gold, point, basis.forward(), 0.09D * scale);
        }

        cluster(level, ParticleTypes.f_123759_, origin.m_82520_(0.0D, 0.12D * scale, 0.0D), settings.particles(8), 0.18D * scale, 0.05D);
    }

    /**
     * Casting circle drawn 1.55 * scale ahead of the origin, facing along forward. It has two
     * concentric rings of the same point count, six spokes and two clusters.
     */
    private static void spawnKidoCharge(
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        BleachFxBasis basis = BleachFxBasis.from(direction);
        float scale = settings.scale();
        DustParticleOptions primary = dust(settings.primaryColor(), 0.95F * scale);
        DustParticleOptions secondary = dust(settings.secondaryColor(), 0.70F * scale);
        Vec3 center = origin.m_82549_(basis.forward().m_82490_(1.55D * scale));
        int points = settings.particles(42);

        drawCircle(level, primary, center, basis, 0.55D * scale, points);
        drawCircle(level, secondary, center, basis, 0.90D * scale, points);

        int spokes = 6;
        int spokeSamples = settings.particles(7);
        // Six spokes sit 60 degrees apart. Samples run from i = 1, so the nearest point is at 0.90
        // * scale / spokeSamples and the centre itself gets no spoke point.
        for (int spoke = 0; spoke < spokes; spoke++) {
            double angle = FULL_CIRCLE * spoke / spokes;
            Vec3 radial = basis.right().m_82490_(Math.cos(angle)).m_82549_(basis.up().m_82490_(Math.sin(angle)));
            for (int i = 1; i <= spokeSamples; i++) {
                double radius = 0.90D * scale * i / spokeSamples;
                Vec3 point = center.m_82549_(radial.m_82490_(radius));
                particle(level, primary, point, basis.forward(), 0.025D * scale);
            }
        }

        cluster(level, ParticleTypes.f_123771_, center, settings.particles(8), 0.18D * scale, 0.02D);
        // The second cluster sits 0.35 * scale off the circle's centre along the forward axis, in
        // the opposite sense from the 1.55 offset used to place center.
        cluster(level, ParticleTypes.f_123809_, center.m_82546_(basis.forward().m_82490_(0.35D * scale)), settings.particles(16), 0.35D * scale, 0.06D);
    }

    /**
     * Small burst 0.45 * scale ahead of the origin. The dust colour is always REIATSU_WHITE,
     * whatever primaryColor the settings hold.
     */
    private static void spawnHadoOne(
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        float scale = settings.scale();
        DustParticleOptions white = dust(BleachFxColor.REIATSU_WHITE, 0.95F * scale);
        Vec3 center = origin.m_82549_(BleachFxBasis.from(direction).forward().m_82490_(0.45D * scale));
        cluster(level, white, center, settings.particles(18), 0.22D * scale, 0.035D);
        cluster(level, ParticleTypes.f_123810_, center, settings.particles(5), 0.12D * scale, 0.02D);
    }

    private static void spawnBankaiRelease(
        ServerLevel level,
        Vec3 origin,
        Vec3 direction,
        BleachParticleSettings settings
    ) {
        BleachFxBasis basis = BleachFxBasis.from(direction);
        RandomSource random = level.f_46441_;
        float scale = settings.scale();
        DustParticleOptions dark = dust(settings.primaryColor(), 1.45F * scale);
        DustParticleOptions blue = dust(settings.secondaryColor(), 1.00F * scale);
        int rings = 5;
        int ringPoints = settings.particles(32);

        // Rings widen from 0.75 to 2.03 and rise from 0 to 1.36 (times scale) in steps of 0.32 and
        // 0.34. Each ring is rotated a further 0.35 rad, and even rings use the primary colour.
        for (int ring = 0; ring < rings; ring++) {
            double radius = (0.75D + ring * 0.32D) * scale;
            double height = ring * 0.34D * scale;
            for (int i = 0; i < ringPoints; i++) {
                double angle = FULL_CIRCLE * i / ringPoints + ring * 0.35D;
                Vec3 point = origin
                    .m_82549_(basis.right().m_82490_(Math.cos(angle) * radius))
                    .m_82549_(basis.forward().m_82490_(Math.sin(angle) * radius))
                    .m_82520_(0.0D, height, 0.0D);
                Vec3 velocity = new Vec3(0.0D, 0.080D * scale, 0.0D)
                    .m_82549_(basis.right().m_82490_(Math.cos(angle) * 0.025D))
                    .m_82549_(basis.forward().m_82490_(Math.sin(angle) * 0.025D));
                particle(level, ring % 2 == 0 ? dark : blue, point, velocity, 1.0D);
            }
        }

        int pillar = settings.particles(70);
        for (int i = 0; i < pillar; i++) {
            double angle = random.m_188500_() * FULL_CIRCLE;
            double radius = random.m_188500_() * 0.85D * scale;
            double height = random.m_188500_() * 3.80D * scale;
            Vec3 point = origin
                .m_82549_(basis.right().m_82490_(Math.cos(angle) * radius))
                .m_82549_(basis.forward().m_82490_(Math.sin(angle) * radius))
                .m_82520_(0.0D, height, 0.0D);
            // The i % 4 test wins first, so i = 0, 4 and 12 are the fixed type, i = 3, 6 and 9 are
            // blue, and the rest are dark.
            ParticleOptions particle = i % 4 == 0 ? ParticleTypes.f_123745_ : i % 3 == 0 ? blue : dark;
            particle(level, particle, point, new Vec3(0.0D, 0.12D * scale, 0.0D), 1.0D);
        }

        cluster(level, ParticleTypes.f_123747_, origin.m_82520_(0.0D, 1.10D * scale, 0.0D), 1, 0.0D, 0.0D);
        cluster(level, ParticleTypes.f_123799_, origin.m_82520_(0.0D, 1.20D * scale, 0.0D), settings.particles(12), 0.45D * scale, 0.04D);
    }

    /**
     * Places points evenly around a circle in the plane spanned by basis.right() and basis.up().
     * Each point gets basis.forward() as its direction, scaled by 0.02 through the particle()
     * helper.
     */
    private static void drawCircle(
        ServerLevel level,
        ParticleOptions particle,
        Vec3 center,
        BleachFxBasis basis,
        double radius,
        int points
    ) {
        for (int i = 0; i < points; i++) {
            double angle = FULL_CIRCLE * i / points;
            Vec3 point = center
                .m_82549_(basis.right().m_82490_(Math.cos(angle) * radius))
                .m_82549_(basis.up().m_82490_(Math.sin(angle) * radius));
            particle(level, particle, point, basis.forward(), 0.02D);
        }
    }

    /**
     * Dust size is floored at 0.05, so a scale of zero or below still produces a visible, positive
     * size.
     */
    private static DustParticleOptions dust(BleachFxColor color, float scale) {
        return new DustParticleOptions(color.asVector(), Math.max(0.05F, scale));
    }

    /**
     * Positive-count spawn: the same spread goes on all three axes and speed is passed through. A
     * count of 0 would instead switch the level into the direction mode described for particle().
     */
    private static void cluster(
        ServerLevel level,
        ParticleOptions particle,
        Vec3 position,
        int count,
        double spread,
        double speed
    ) {
        level.m_8767_(particle, position.f_82479_, position.f_82480_, position.f_82481_, count, spread, spread, spread, speed);
    }

    // A count of 0 makes the offsets act as a direction scaled by speed.
    private static void particle(
        ServerLevel level,
        ParticleOptions particle,
        Vec3 position,
        Vec3 velocity,
        double speed
    ) {
        level.m_8767_(particle, position.f_82479_, position.f_82480_, position.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, speed);
    }

    /**
     * Each of the three basis components gets a random weight in [-amount/2, amount/2), for small
     * jitter added to a base velocity.
     */
    private static Vec3 randomVector(RandomSource random, BleachFxBasis basis, double amount) {
        return basis.right().m_82490_((random.m_188500_() - 0.5D) * amount)
            .m_82549_(basis.up().m_82490_((random.m_188500_() - 0.5D) * amount))
            .m_82549_(basis.forward().m_82490_((random.m_188500_() - 0.5D) * amount));
    }
}
