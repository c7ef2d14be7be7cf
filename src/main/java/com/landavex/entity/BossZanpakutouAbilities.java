/*
 * Picks and runs the boss attacks for four caster types. Each public cast method reads the
 * caster's form stage or bankai flag, reduces the requested slot with Math.floorMod, runs one
 * attack and returns its cooldown as seconds times 20. Attacks either sweep a line segment
 * (castRyujinLine, castFrostSlash, castCero, castLunge) or gather entities in a box and filter
 * them by a radius. They then apply the m_6469_ call with a source built from the caster, add
 * effects or knockback, and send particles through the ServerLevel. The private attacks that touch
 * the level return early unless it is a ServerLevel. Targets pass canHit, and Yamamoto's attacks
 * also pass canYamamotoHit.
 */
package com.landavex.entity;

import com.landavex.fx.BleachParticlePreset;
import com.landavex.item.RyujinJakkaAbilityHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Server-side attack logic for the boss zanpakuto fights.
 * The public cast methods return the attack's cooldown in ticks.
 */
public final class BossZanpakutouAbilities {
    /**
     * Shared dust options: the vector is an RGB color in 0..1 and the float is the particle scale.
     * GREEN forms the inner layer of the cero beam, the lunge trail and the explosion.
     */
    private static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.08F, 1.0F, 0.24F), 1.65F);
    /**
     * Larger, darker outer layer drawn around GREEN at every cero step and in ceroExplosion.
     */
    private static final DustParticleOptions DARK_GREEN =
            new DustParticleOptions(new Vector3f(0.01F, 0.18F, 0.035F), 1.9F);

    // Blue/white palette for Rukia's ice attacks
    private static final DustParticleOptions ICE_BLUE =
            new DustParticleOptions(new Vector3f(0.65F, 0.92F, 1.0F), 1.45F);
    /**
     * Drawn at every third frost slash point and on the even rings of castHakkaNoTogame.
     */
    private static final DustParticleOptions ICE_WHITE =
            new DustParticleOptions(new Vector3f(0.96F, 1.0F, 1.0F), 1.65F);
    // Fire palette for Yamamoto's attacks
    private static final DustParticleOptions RYUJIN_ORANGE =
            new DustParticleOptions(new Vector3f(1.0F, 0.24F, 0.025F), 1.70F);
    /**
     * Drawn at every third point of castRyujinLine, with RYUJIN_ORANGE at the other points.
     */
    private static final DustParticleOptions ZANKA_HEAT =
            new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.12F), 1.35F);
    /**
     * Only static members, so no instances are created.
     */
    private BossZanpakutouAbilities() {}

    /**
     * Stage 0 ignores the slot and always fires the small cero with a 240-tick cooldown. From
     * stage 1 the slot chooses lunge, lance or a bigger cero, and stage 2 or above strengthens
     * each of them.
     */
    public static int castUlquiorra(UlquiorraEntity caster, LivingEntity target, int preferredSlot) {
        int stage = caster.getFormStage();
        Vec3 direction = aimAt(caster, target);
        if (stage == 0) {
            castCero(caster, direction, 22.0D, 1.8D, 24.0F);
            return 240;
        }

        // floorMod keeps the slot in 0..2 even for negative input: -1 maps to 2 (lance) and 4 maps
        // to 1 (lunge).
        int slot = Math.floorMod(preferredSlot, 3);
        if (slot == 1) {
            castLunge(caster, direction, stage >= 2);
            // Stage 2 gives 13 * 20 = 260 ticks and stage 1 gives 180 ticks.
            return stage >= 2 ? 13 * 20 : 9 * 20;
        }
        if (slot == 2) {
            MurcielagoLanceEntity.spawnFrom(caster, direction, stage >= 2);
            return stage >= 2 ? 15 * 20 : 10 * 20;
        }
        // Slot 0 path. At stage 2 or above the beam width reaches 5.2, which crosses the 5.0
        // threshold in castCero for heavier particles and knockback.
        castCero(caster, direction, stage >= 2 ? 44.0D : 28.0D,
                stage >= 2 ? 5.2D : 2.65D,
                stage >= 2 ? 95.0F : 45.0F);
        return stage >= 2 ? 17 * 20 : 11 * 20;
    }


    /**
     * Vasto Lorde form forces tier 3. Otherwise the tier is min(stage, 2), so stage 0 gives 0,
     * stage 1 gives 1 and stage 4 gives 2. Bankai depends only on the stage, so Vasto Lorde at
     * stage 0 gives tier 3 without bankai and keeps the GETSUGA_TENSHOU preset.
     */
    public static int castIchigo(IchigoEntity caster, LivingEntity target, int preferredSlot) {
        int stage = caster.getFormStage();
        boolean bankai = stage >= 1;
        boolean crimsonMode = caster.isVastoLordeForm();
        int tier = crimsonMode ? 3 : Math.min(stage, 2);
        Vec3 direction = aimAt(caster, target);
        int slot = Math.floorMod(preferredSlot, 3);
        BleachParticlePreset preset = bankai
                ? BleachParticlePreset.TENSA_GETSUGA : BleachParticlePreset.GETSUGA_TENSHOU;

        if (slot == 1) {
            castGetsugaBurst(caster, tier);
            // Tier 2 or 3 gives 480 ticks, tier 1 gives 540 and tier 0 gives 440.
            return (tier >= 2 ? 24 : bankai ? 27 : 22) * 20;
        }

        if (slot == 2) {
            // Each spawnFrom argument follows the same ladder: tier 3, then tier 2, then bankai,
            // then base. Tier 0 gets 1.55F, 1.55F, 8 and 1.0F.
            GetsugaTenshouEntity.spawnFrom(caster, direction, preset,
                    tier == 3 ? 3.2F : tier == 2 ? 2.55F : bankai ? 2.05F : 1.55F,
                    tier == 3 ? 3.0F : tier == 2 ? 2.45F : bankai ? 2.1F : 1.55F,
                    tier == 3 ? 20 : tier == 2 ? 16 : bankai ? 14 : 8,
                    tier == 3 ? 1.5F : tier == 2 ? 1.25F : 1.0F);
            // The cooldown here depends only on bankai, 480 or 400 ticks, whatever the tier.
            return (bankai ? 24 : 20) * 20;
        }

        // Slot 0 passes the smaller values; at tier 0 these are all 1.0F and an integer argument
        // of 0.
        GetsugaTenshouEntity.spawnFrom(caster, direction, preset,
                tier == 3 ? 1.9F : tier == 2 ? 1.5F : bankai ? 1.15F : 1.0F,
                tier == 3 ? 1.7F : tier == 2 ? 1.4F : bankai ? 1.15F : 1.0F,
                tier == 3 ? 10 : tier == 2 ? 6 : bankai ? 3 : 0,
                tier == 3 ? 1.35F : tier == 2 ? 1.2F : bankai ? 1.1F : 1.0F);
        // Fixed 320 ticks for every tier.
        return 16 * 20;
    }

    /**
     * The bankai flag swaps the whole slot table. Bankai maps slots 0, 1 and 2 to East, South and
     * North. Without bankai they map to Taimatsu, Jokaku Enjo and Ennetsu Jigoku.
     */
    public static int castYamamoto(YamamotoEntity caster, LivingEntity target, int preferredSlot) {
        boolean bankai = caster.isBankai();
        Vec3 direction = aimAt(caster, target);
        int slot = Math.floorMod(preferredSlot, 3);

        if (bankai) {
            if (slot == 1) {
                castZankaSouth(caster, target);
                return 22 * 20;
            }
            if (slot == 2) {
                castZankaNorth(caster, direction);
                return 26 * 20;
            }
            castZankaEast(caster, direction);
            return 13 * 20;
        }

        if (slot == 1) {
            castJokakuEnjo(caster);
            return 14 * 20;
        }
        if (slot == 2) {
            // Centered on the target's m_20182_ at cast time, not on the caster.
            castEnnetsuJigoku(caster, target.m_20182_());
            return 18 * 20;
        }
        castTaimatsu(caster, direction);
        return 12 * 20;
    }

    /**
     * Non-piercing line: 18 long, 2 wide, 35 damage, 8 for the m_20254_ call, and no knockback.
     */
    private static void castTaimatsu(YamamotoEntity caster, Vec3 direction) {
        castRyujinLine(caster, direction, 18.0D, 2.0D, 35.0F, 8, false);
    }

    /**
     * Hits around the caster. The box reaches 7 horizontally and 3 vertically, and a
     * squared-distance check against 49 narrows it to a radius.
     */
    private static void castJokakuEnjo(YamamotoEntity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;

        Vec3 center = caster.m_20182_();
        double radius = 7.0D;
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82377_(radius, 3.0D, radius),
                candidate -> canYamamotoHit(caster, candidate));

        for (LivingEntity target : targets) {
            // The box corners lie about 9.9 away horizontally, so this test drops targets outside
            // radius 7 that are still inside the box.
            if (target.m_20280_(caster) <= radius * radius) {
                target.m_6469_(caster.m_269291_().m_269333_(caster), 35.0F);
                target.m_20254_(6);

                Vec3 push = target.m_20182_().m_82546_(center);
                // Skips the push when the target is within about 0.03 of the center, since
                // normalizing a near-zero vector has no usable direction.
                if (push.m_82556_() > 0.001D) {
                    // Horizontal push of 1.15 away from the center with a fixed 0.30 vertical
                    // part; the y value of push is ignored.
                    push = push.m_82541_().m_82490_(1.15D);
                    target.m_5997_(push.f_82479_, 0.30D, push.f_82481_);
                }
            }
        }

        // Three rings of radius 7/3, 14/3 and 7 with 48 points each.
        spawnFireRings(level, center, radius, 3, false);
        // The immediate hit and particles happen here; anything that lasts afterwards is left to
        // RyujinJakkaAbilityHandler.
        RyujinJakkaAbilityHandler.createJokakuEnjo(level, caster, center, radius);
    }

    /**
     * There is no radius check inside the loop, so every entity in the 10 x 14 x 10 box is hit,
     * including ones at the corners about 7.07 out horizontally.
     */
    private static void castEnnetsuJigoku(YamamotoEntity caster, Vec3 center) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;

        double radius = 5.0D;
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82377_(radius, 7.0D, radius),
                candidate -> canYamamotoHit(caster, candidate));

        for (LivingEntity target : targets) {
            target.m_6469_(caster.m_269291_().m_269333_(caster), 55.0F);
            target.m_20254_(10);
            // 80 ticks at amplifier 1; the trailing booleans are the ambient, visible and icon
            // flags of MobEffectInstance.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true, true));
        }

        // Non-bankai pillars: 7 columns 8 high within the 5 radius.
        spawnFirePillars(level, center, radius, 8.0D, false);
        RyujinJakkaAbilityHandler.createEnnetsuJigoku(level, caster, center, radius);
    }

    /**
     * Piercing line: 25 long and 1.15 wide, and each hit target is also knocked along the line.
     */
    private static void castZankaEast(YamamotoEntity caster, Vec3 direction) {
        castRyujinLine(caster, direction, 25.0D, 1.15D, 85.0F, 14, true);
    }

    /**
     * Centered on the primary target. A 3D squared-distance test against 64 narrows the 16 x 12 x
     * 16 box to a sphere of radius 8.
     */
    private static void castZankaSouth(YamamotoEntity caster, LivingEntity primaryTarget) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;

        Vec3 center = primaryTarget.m_20182_();
        double radius = 8.0D;
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82377_(radius, 6.0D, radius),
                candidate -> canYamamotoHit(caster, candidate));

        for (LivingEntity target : targets) {
            // Measured from each target's m_20182_ to the center, so height difference counts as
            // well, unlike the flat checks in castTsukishiro.
            if (target.m_20182_().m_82557_(center) <= radius * radius) {
                target.m_6469_(caster.m_269291_().m_269333_(caster), 105.0F);
                target.m_20254_(16);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 140, 1, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 2, false, true, true));
            }
        }

        // Six rings with bankai styling: 72 points per ring, and even rings use a different
        // particle type.
        spawnFireRings(level, center, radius, 6, true);
        // One burst of 280 particles spread 5.6 horizontally and 2.2 vertically, one block above
        // the center.
        level.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_,
                280, radius * 0.7D, 2.2D, radius * 0.7D, 0.055D);
        // The primary target is passed on as well, so the handler can follow that entity and not
        // only the fixed center.
        RyujinJakkaAbilityHandler.summonZankaMinami(level, caster, center, primaryTarget);
    }

    /**
     * The widest and longest line: 32 long, 4.2 wide, 135 damage and 20 for m_20254_, with
     * piercing knockback.
     */
    private static void castZankaNorth(YamamotoEntity caster, Vec3 direction) {
        castRyujinLine(caster, direction, 32.0D, 4.2D, 135.0F, 20, true);
    }

    /**
     * Shared by Taimatsu, Zanka East and Zanka North. It builds a segment in front of the caster,
     * damages the targets near it, then draws the segment with particles.
     */
    private static void castRyujinLine(
            YamamotoEntity caster,
            Vec3 direction,
            double length,
            double width,
            float damage,
            int fireSeconds,
            boolean piercing
    ) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;

        // Falls back to the caster's m_20154_ when the given direction is nearly zero, because
        // normalizing it would give no direction.
        Vec3 origin = direction.m_82556_() < 0.0001D
                ? caster.m_20154_() : direction.m_82541_();
        // Starts 0.8 ahead of the m_146892_ point and ends exactly length further along the unit
        // direction.
        Vec3 start = caster.m_146892_().m_82549_(origin.m_82490_(0.80D));
        Vec3 end = start.m_82549_(origin.m_82490_(length));

        // A coarse box around the segment, raised at least 2 vertically so thin lines still catch
        // tall targets. The exact test follows.
        AABB area = new AABB(start, end).m_82377_(width, Math.max(2.0D, width), width);
        for (LivingEntity target : level.m_6443_(
                LivingEntity.class, area, candidate -> canYamamotoHit(caster, candidate))) {
            // The target's mid-height point is tested, so a line at chest height still reaches a
            // standing target's feet box.
            Vec3 point = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            // A target counts as hit when it is within width of the segment. For Taimatsu, a
            // mid-point 1.5 from the line gives 2.25 <= 4 and is hit.
            if (distanceToSegmentSqr(point, start, end) <= width * width) {
                target.m_6469_(caster.m_269291_().m_269333_(caster), damage);
                target.m_20254_(fireSeconds);
                // Only the y part is fixed at 0.28; the horizontal push is 1.6 times the unit
                // direction.
                if (piercing) target.m_5997_(origin.f_82479_ * 1.6D, 0.28D, origin.f_82481_ * 1.6D);
            }
        }

        // About two particle points per block, with at least 20. Length 18 gives 36 segments, 25
        // gives 50 and 32 gives 64, which makes them 0.5 apart in each case.
        int segments = Math.max(20, (int) (length * 2.0D));
        for (int index = 0; index <= segments; index++) {
            Vec3 point = start.m_82549_(origin.m_82490_(length * index / segments));
            level.m_8767_(index % 3 == 0 ? ZANKA_HEAT : RYUJIN_ORANGE,
                    point.f_82479_, point.f_82480_, point.f_82481_, piercing ? 12 : 6,
                    width * 0.17D, width * 0.14D, width * 0.17D, 0.035D);
            level.m_8767_(piercing ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_,
                    point.f_82479_, point.f_82480_, point.f_82481_, piercing ? 7 : 3,
                    width * 0.12D, width * 0.10D, width * 0.12D, 0.045D);
        }
    }

    /**
     * Concentric flat rings of particles, each one slightly higher than the last, ending with a
     * single burst at the center.
     */
    private static void spawnFireRings(
            ServerLevel level,
            Vec3 center,
            double radius,
            int rings,
            boolean bankai
    ) {
        for (int ring = 1; ring <= rings; ring++) {
            // Radii grow in equal steps: radius 8 with 6 rings gives about 1.33, 2.67, 4, 5.33,
            // 6.67 and 8.
            double ringRadius = radius * ring / rings;
            int count = bankai ? 72 : 48;
            for (int index = 0; index < count; index++) {
                double angle = Math.PI * 2.0D * index / count;
                // With bankai set, even rings use the particle type and odd rings use
                // RYUJIN_ORANGE; without it, every ring is orange.
                level.m_8767_(bankai && ring % 2 == 0 ? ParticleTypes.f_123745_ : RYUJIN_ORANGE,
                        center.f_82479_ + Math.cos(angle) * ringRadius,
                        center.f_82480_ + 0.15D + ring * 0.12D,
                        center.f_82481_ + Math.sin(angle) * ringRadius,
                        1, 0.025D, 0.05D, 0.025D, 0.02D);
            }
        }

        // Three particles with bankai and one without, one block above the center.
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_,
                bankai ? 3 : 1, 0.15D, 0.30D, 0.15D, 0.0D);
    }

    /**
     * Vertical particle columns spread around a center. Column 0 sits on the center and the others
     * alternate between two distances.
     */
    private static void spawnFirePillars(
            ServerLevel level,
            Vec3 center,
            double radius,
            double height,
            boolean bankai
    ) {
        int pillars = bankai ? 12 : 7;
        for (int index = 0; index < pillars; index++) {
            double angle = Math.PI * 2.0D * index / pillars;
            // Odd indices sit at 0.95 of the radius and even ones at 0.45. With radius 5 this
            // gives 4.75 and 2.25, and column 0 stays at 0.
            double pillarRadius = index == 0 ? 0.0D : radius * (0.45D + 0.50D * (index % 2));
            double x = center.f_82479_ + Math.cos(angle) * pillarRadius;
            double z = center.f_82481_ + Math.sin(angle) * pillarRadius;

            // Layers every 0.45 up to height. A height of 8 gives 18 layers, from 0 to about 7.65.
            for (double y = 0.0D; y <= height; y += 0.45D) {
                level.m_8767_(bankai ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_,
                        x, center.f_82480_ + y, z, bankai ? 14 : 8,
                        bankai ? 0.55D : 0.35D, 0.14D, bankai ? 0.55D : 0.35D, 0.06D);
            }
        }
    }


    /**
     * Stage 0 ignores the slot and fires the base slash with a 200-tick cooldown. From stage 1 the
     * slot picks between the attacks, and stage 2 or above strengthens them and adds a fourth
     * slot.
     */
    public static int castRukia(RukiaEntity caster, LivingEntity target, int preferredSlot) {
        int stage = caster.getFormStage();
        Vec3 direction = aimAt(caster, target);
        if (stage == 0) {
            // Base form: a single ice line
            castFrostSlash(caster, direction, 12.0D, 1.15D, 18.0F, 25, 0);
            return 200;
        }

        // Modulus 4 at stage 2 or above and 3 at stage 1, so slot 3 only exists from stage 2 and
        // falls through to the plain frost slash.
        int slot = Math.floorMod(preferredSlot, stage >= 2 ? 4 : 3);
        // Slot 0 becomes Hakka no Togame only from stage 2 on; at stage 1 slot 0 reaches the frost
        // slash below.
        if (stage >= 2 && slot == 0) {
            castHakkaNoTogame(caster);
            return 30 * 20;
        }
        if (slot == 1) {
            castTsukishiro(caster, target.m_20182_(), stage >= 2);
            return stage >= 2 ? 17 * 20 : 14 * 20;
        }
        if (slot == 2) {
            castHakuren(caster, direction, stage >= 2);
            return stage >= 2 ? 14 * 20 : 12 * 20;
        }
        // The last two arguments are the freeze duration in ticks and the amplifier passed on to
        // freezeTarget.
        castFrostSlash(caster, direction,
                stage >= 2 ? 24.0D : 18.0D,
                stage >= 2 ? 1.80D : 1.35D,
                stage >= 2 ? 48.0F : 30.0F,
                stage >= 2 ? 100 : 60,
                stage >= 2 ? 4 : 2);
        return stage >= 2 ? 11 * 20 : 10 * 20;
    }

    /**
     * A column at the target's m_20182_ taken at cast time. The box runs from 2 below to height
     * above, and only the horizontal distance decides a hit.
     */
    private static void castTsukishiro(RukiaEntity caster, Vec3 center, boolean bankai) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        double radius = bankai ? 4.5D : 3.3D;
        double height = bankai ? 10.0D : 7.0D;

        AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - 2.0D, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + height, center.f_82481_ + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                candidate -> canHit(caster, candidate))) {
            double dx = target.m_20185_() - center.f_82479_;
            double dz = target.m_20189_() - center.f_82481_;
            if (dx * dx + dz * dz <= radius * radius) {
                target.m_6469_(caster.m_269291_().m_269333_(caster), bankai ? 55.0F : 34.0F);
                freezeTarget(target, bankai ? 120 : 75, bankai ? 5 : 3);
                // Horizontal motion is zeroed and only downward vertical motion is kept, so a
                // frozen target can fall but not rise or slide.
                target.m_20334_(0.0D, Math.min(0.0D, target.m_20184_().f_82480_), 0.0D);
            }
        }

        // Pillar
        for (int ring = 0; ring < 64; ring++) {
            // 64 angles times 8 height slices make 512 single-particle calls around the column's
            // edge.
            double angle = Math.PI * 2.0D * ring / 64.0D;
            for (int slice = 0; slice <= 7; slice++) {
                level.m_8767_(slice % 2 == 0 ? ICE_BLUE : ParticleTypes.f_175821_,
                        center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + height * slice / 7.0D,
                        center.f_82481_ + Math.sin(angle) * radius, 1, 0.03D, 0.06D, 0.03D, 0.01D);
            }
        }
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 1, 0, 0, 0, 0);
    }

    /**
     * Flattens the aim to the horizontal plane so the wave stays level. If the target is straight
     * above or below, it falls back to +z.
     */
    private static void castHakuren(RukiaEntity caster, Vec3 direction, boolean bankai) {
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (horizontal.m_82556_() < 0.0001D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }

        // From 3.00 the width passes the 3.0 threshold in castFrostSlash, which raises the
        // particle count per point from 2 to 6.
        castFrostSlash(caster,
                horizontal.m_82541_(),
                bankai ? 30.0D : 23.0D,
                bankai ? 4.20D : 3.00D,
                bankai ? 62.0F : 38.0F,
                bankai ? 130 : 85,
                bankai ? 5 : 3);
    }

    /**
     * Same segment sweep as castRyujinLine, starting 0.70 ahead of m_146892_. Hits call
     * freezeTarget instead of setting fire, and there is no knockback.
     */
    private static void castFrostSlash(
            RukiaEntity caster,
            Vec3 direction,
            double range,
            double width,
            float damage,
            int freezeTicks,
            int slownessAmplifier
    ) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;

        Vec3 forward = direction.m_82556_() < 0.0001D
                ? caster.m_20154_() : direction.m_82541_();
        Vec3 origin = caster.m_146892_().m_82549_(forward.m_82490_(0.70D));
        Vec3 end = origin.m_82549_(forward.m_82490_(range));

        // Raised at least 1.2 vertically as a coarse filter; the squared-distance test below is
        // the real hit check.
        AABB area = new AABB(origin, end).m_82377_(width, Math.max(1.2D, width), width);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                candidate -> canHit(caster, candidate))) {
            Vec3 point = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            if (distanceToSegmentSqr(point, origin, end) <= width * width) {
                target.m_6469_(caster.m_269291_().m_269333_(caster), damage);
                freezeTarget(target, freezeTicks, slownessAmplifier);
            }
        }

        // At least 12 segments. A base range of 12 gives 24 points 0.5 apart, and range 30 gives
        // 60.
        int segments = Math.max(12, (int) (range * 2.0D));
        for (int i = 0; i <= segments; i++) {
            Vec3 point = origin.m_82549_(forward.m_82490_(range * i / segments));
            level.m_8767_(i % 3 == 0 ? ICE_WHITE : ParticleTypes.f_175821_,
                    point.f_82479_, point.f_82480_, point.f_82481_, width >= 3.0D ? 6 : 2,
                    width * 0.18D, width * 0.13D, width * 0.18D, 0.015D);
        }
    }

    /**
     * Hits everything within 11 of the caster, with 75 damage, the longest freeze and all motion
     * stopped. The caster also gets two effects for 100 ticks.
     */
    private static void castHakkaNoTogame(RukiaEntity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        Vec3 center = caster.m_20182_();
        double radius = 11.0D;

        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius, 7.0D, radius), entity -> canHit(caster, entity))) {
            // Compares the squared distance to 121; the box alone would reach about 15.6 at the
            // corners.
            if (target.m_20280_(caster) <= radius * radius) {
                target.m_6469_(caster.m_269291_().m_269333_(caster), 75.0F);
                freezeTarget(target, 180, 6);
                target.m_20256_(Vec3.f_82478_);
            }
        }

        // These two effects go on the caster, not on the targets.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4, false, true, true));
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, false, true, true));

        // Six rings 11/6 apart with 80 points each, rising 0.20 per ring.
        for (int ring = 1; ring <= 6; ring++) {
            double ringRadius = radius * ring / 6.0D;
            for (int i = 0; i < 80; i++) {
                double angle = Math.PI * 2.0D * i / 80.0D;
                level.m_8767_(ring % 2 == 0 ? ICE_WHITE : ParticleTypes.f_175821_,
                        center.f_82479_ + Math.cos(angle) * ringRadius, center.f_82480_ + 0.15D + ring * 0.20D,
                        center.f_82481_ + Math.sin(angle) * ringRadius,
                        1, 0.03D, 0.05D, 0.03D, 0.015D);
            }
        }

        level.m_8767_(ParticleTypes.f_175821_, center.f_82479_, center.f_82480_ + 3.5D, center.f_82481_,
                260, radius * 0.7D, 3.5D, radius * 0.7D, 0.025D);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.2D, center.f_82481_,
                4, 0.2D, 0.4D, 0.2D, 0.0D);
    }

    /**
     * Applies two effects for the same duration; the second uses the amplifier minus one, floored
     * at 0, so 5 becomes 4 and 0 stays 0.
     */
    public static void freezeTarget(LivingEntity target, int duration, int slownessAmplifier) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                duration, slownessAmplifier, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_,
                duration, Math.max(0, slownessAmplifier - 1), false, true, true));
        // The max keeps the existing m_146888_ value when it is already higher, so repeated hits
        // never lower it.
        target.m_146917_(Math.max(target.m_146888_(), target.m_146891_() + 20));
    }

    /**
     * Squared distance from point to the closed segment start..end. The projection factor t is
     * clamped to 0..1 so the nearest point stays on the segment. Example: start (0,0,0), end
     * (10,0,0), point (12,3,0) gives t = 1.2, clamped to 1, so the result is 4 + 9 = 13.
     */
    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 ab = end.m_82546_(start);
        double lengthSqr = ab.m_82556_();
        // A segment with almost no length would divide by near zero, so the distance to start is
        // used instead.
        if (lengthSqr < 0.0001D) return point.m_82557_(start);

        double t = Math.max(0.0D, Math.min(1.0D, point.m_82546_(start).m_82526_(ab) / lengthSqr));
        return point.m_82557_(start.m_82549_(ab.m_82490_(t)));
    }

    /**
     * Steps along the beam 0.55 at a time. At each step it draws two dust layers and checks a cube
     * with half-size width, so 22 long takes about 40 steps.
     */
    private static void castCero(UlquiorraEntity caster, Vec3 direction, double maxDistance, double width, float damage) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Starts 0.3 below the m_146892_ point and 0.75 ahead of it along direction.
        Vec3 start = caster.m_146892_().m_82520_(0.0D, -0.30D, 0.0D).m_82549_(direction.m_82490_(0.75D));
        // Boxes at neighbouring steps overlap, so entity ids from m_19879_ are recorded and each
        // target is damaged and pushed only once per cast.
        Set<Integer> alreadyHit = new HashSet<>();

        for (double distance = 0.0D; distance <= maxDistance; distance += 0.55D) {
            Vec3 point = start.m_82549_(direction.m_82490_(distance));

            // Widths of 5.0 and above roughly double the particle count at each step.
            level.m_8767_(DARK_GREEN, point.f_82479_, point.f_82480_, point.f_82481_,
                    width >= 5.0D ? 46 : 24,
                    width * 0.15D, width * 0.15D, width * 0.15D, 0.022D);

            level.m_8767_(GREEN, point.f_82479_, point.f_82480_, point.f_82481_,
                    width >= 5.0D ? 24 : 12,
                    width * 0.07D, width * 0.07D, width * 0.07D, 0.016D);

            AABB beamBox = new AABB(point, point).m_82400_(width);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, beamBox,
                    entity -> canHit(caster, entity))) {
                if (alreadyHit.add(target.m_19879_())) {
                    target.m_6469_(caster.m_269291_().m_269333_(caster), damage);
                    // The push follows the beam direction horizontally, 2.4 for the wide beam and
                    // 1.4 otherwise, with its own vertical value.
                    Vec3 push = direction.m_82490_(width >= 5.0D ? 2.4D : 1.4D);
                    target.m_5997_(push.f_82479_, width >= 5.0D ? 0.32D : 0.18D, push.f_82481_);
                }
            }
        }
    }

    /**
     * Launches the caster horizontally toward the aim, draws a trail, then hits every entity in
     * one box around the whole path. The second stage also sets off a cero explosion on each
     * target.
     */
    private static void castLunge(UlquiorraEntity caster, Vec3 preferredDirection, boolean secondStage) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        Vec3 horizontal = new Vec3(preferredDirection.f_82479_, 0.0D, preferredDirection.f_82481_);
        // Aiming straight up or down leaves no horizontal part, so +z is used instead.
        if (horizontal.m_82556_() < 0.0001D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.m_82541_();

        double distance = secondStage ? 22.0D : 12.0D;
        Vec3 start = caster.m_20182_().m_82520_(0.0D, caster.m_20206_() * 0.48D, 0.0D);
        Vec3 end = start.m_82549_(horizontal.m_82490_(distance));

        // The caster's velocity is replaced with a 3.65 or 2.55 horizontal launch and a small 0.12
        // lift, and f_19864_ is set right after it.
        caster.m_20256_(horizontal.m_82490_(secondStage ? 3.65D : 2.55D).m_82520_(0.0D, 0.12D, 0.0D));
        caster.f_19864_ = true;

        // (int) distance * 2 gives 24 or 44, so 25 or 45 points 0.5 apart cover exactly the lunge
        // distance.
        for (int i = 0; i <= (int) distance * 2; i++) {
            Vec3 point = start.m_82549_(horizontal.m_82490_(i * 0.50D));
            level.m_8767_(GREEN, point.f_82479_, point.f_82480_, point.f_82481_, secondStage ? 9 : 5,
                    0.16D, 0.16D, 0.16D, 0.022D);
        }

        // This is an axis-aligned box around the path with no segment-distance test, so a diagonal
        // lunge covers a wider area than a straight one.
        AABB hitBox = new AABB(start, end).m_82377_(secondStage ? 1.75D : 1.15D,
                1.8D, secondStage ? 1.75D : 1.15D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, hitBox,
                entity -> canHit(caster, entity))) {
            target.m_6469_(caster.m_269291_().m_269333_(caster), secondStage ? 68.0F : 34.0F);
            target.m_5997_(horizontal.f_82479_ * (secondStage ? 1.85D : 1.20D),
                    secondStage ? 0.32D : 0.20D,
                    horizontal.f_82481_ * (secondStage ? 1.85D : 1.20D));
            if (secondStage) {
                // The explosion is centered on the target's mid-height, so every target also takes
                // the explosion's 40 damage.
                ceroExplosion(caster, level, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D));
            }
        }
    }

    /**
     * Damages every canHit entity in a cube with half-size 4.2. There is no per-cast record, so
     * overlapping explosions from one lunge each damage a shared neighbour.
     */
    private static void ceroExplosion(UlquiorraEntity caster, ServerLevel level, Vec3 center) {
        level.m_8767_(DARK_GREEN, center.f_82479_, center.f_82480_, center.f_82481_, 100,
                1.20D, 1.00D, 1.20D, 0.12D);
        level.m_8767_(GREEN, center.f_82479_, center.f_82480_, center.f_82481_, 55,
                0.75D, 0.70D, 0.75D, 0.09D);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                3, 0.15D, 0.15D, 0.15D, 0.0D);

        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(4.2D), entity -> canHit(caster, entity))) {
            target.m_6469_(caster.m_269291_().m_269333_(caster), 40.0F);
        }
    }


    /**
     * Damages and lifts everything in a column around the caster, then draws a wavy particle
     * column. Tier 0 has radius 4, height 18 and 28 damage; tier 3 has radius 8, height 32 and 95
     * damage.
     */
    private static void castGetsugaBurst(IchigoEntity caster, int tier) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;

        boolean bankai = tier >= 1;
        double radius = tier == 3 ? 8.0D : tier == 2 ? 6.5D : bankai ? 5.5D : 4.0D;
        double height = tier == 3 ? 32.0D : tier == 2 ? 28.0D : bankai ? 24.0D : 18.0D;
        float damage = tier == 3 ? 95.0F : tier == 2 ? 65.0F : bankai ? 46.0F : 28.0F;

        Vec3 base = caster.m_20182_();
        AABB area = new AABB(base.f_82479_ - radius, base.f_82480_ - 1.0D, base.f_82481_ - radius,
                base.f_82479_ + radius, base.f_82480_ + height, base.f_82481_ + radius);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                entity -> canHit(caster, entity))) {
            double dx = target.m_20185_() - base.f_82479_;
            double dz = target.m_20189_() - base.f_82481_;
            // Only the horizontal distance is checked; the box already limits height to 1 below
            // and height above.
            if (dx * dx + dz * dz <= radius * radius) {
                target.m_6469_(caster.m_269291_().m_269333_(caster), damage);
                // The horizontal push grows with distance: a target 5 east gets 0.4 and one 1 east
                // gets 0.08. The lift is fixed by bankai.
                target.m_5997_(dx * 0.08D, bankai ? 1.2D : 0.85D, dz * 0.08D);
            }
        }

        // The dust color and size depend on bankai, not on tier.
        DustParticleOptions dust = new DustParticleOptions(
                bankai ? new Vector3f(0.90F, 0.03F, 0.03F)
                        : new Vector3f(0.08F, 0.45F, 1.0F),
                bankai ? 1.6F : 1.35F);

        for (double y = 0.0D; y <= height; y += 0.60D) {
            // The spread swings between 0.20 and 0.70 of the radius as y rises, which makes the
            // column ripple.
            double spread = radius * (0.45D + 0.25D * Math.sin(y * 0.45D));
            level.m_8767_(dust, base.f_82479_, base.f_82480_ + y, base.f_82481_,
                    bankai ? 22 : 14, spread, 0.12D, spread, 0.035D);
        }

        level.m_8767_(ParticleTypes.f_123747_, base.f_82479_, base.f_82480_ + height * 0.5D, base.f_82481_,
                bankai ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Unit vector from the caster's m_146892_ point to the target's. When the two nearly coincide
     * it falls back to the caster's m_20154_, so every attack gets a usable direction.
     */
    private static Vec3 aimAt(LivingEntity caster, LivingEntity target) {
        Vec3 direction = target.m_146892_().m_82546_(caster.m_146892_());
        return direction.m_82556_() < 1.0E-4D ? caster.m_20154_() : direction.m_82541_();
    }

    /**
     * Keeps the caster out of its own attacks and rejects targets that fail m_6084_ or pass
     * m_5833_.
     */
    private static boolean canHit(LivingEntity caster, LivingEntity target) {
        return target != caster && target.m_6084_() && !target.m_5833_();
    }

    /**
     * On top of canHit, Yamamoto's attacks never hit another YamamotoEntity, a ShinigamiEntity,
     * IchigoEntity or RukiaEntity.
     */
    private static boolean canYamamotoHit(YamamotoEntity caster, LivingEntity target) {
        return canHit(caster, target)
                && !(target instanceof YamamotoEntity)
                && !(target instanceof ShinigamiEntity)
                && !(target instanceof IchigoEntity)
                && !(target instanceof RukiaEntity);
    }
}
