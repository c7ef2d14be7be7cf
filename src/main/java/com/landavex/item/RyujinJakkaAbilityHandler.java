/*
 * Runs timed fire-zone abilities and summoned warriors on the server, plus per-tick effects for
 * anyone holding the bankai item. The two create methods append FireZone records to one shared
 * static list. At the end phase of each server level's tick, onLevelTick walks that list, runs
 * each zone's effect and drops the zone once its owner can't be resolved or its expiry passes.
 * Summoned warriors keep their state in persistent NBT tags instead: onLivingTick reads those tags
 * every tick, and onLivingAttack cancels any warrior hit on someone other than its recorded
 * target.
 */
package com.landavex.item;

import com.landavex.Bleach_mod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class RyujinJakkaAbilityHandler {
    /**
     * These keys live in each warrior's persistent data. isMinamiSummon reads only the flag,
     * isSummonedBy reads the flag and owner, tickMinamiWarrior reads expiry, owner and target, and
     * onLivingAttack reads the target.
     */
    private static final String MINAMI_SUMMON_TAG = "BleachZankaMinamiSummon";
    private static final String MINAMI_OWNER_TAG = "BleachZankaMinamiOwner";
    private static final String MINAMI_TARGET_TAG = "BleachZankaMinamiTarget";
    private static final String MINAMI_EXPIRES_TAG = "BleachZankaMinamiExpires";

    /**
     * Durations are in game ticks and are added to the level's game time at creation to form an
     * absolute expiry; at 20 ticks per second these are 6, 3 and 12 seconds.
     */
    private static final int JOKAKU_DURATION_TICKS = 120;
    private static final int ENNETSU_DURATION_TICKS = 60;
    private static final int MINAMI_DURATION_TICKS = 240;
    /**
     * Blocks added on every side of the holder's bounding box, used for both projectile removal
     * and the aura damage pass.
     */
    private static final double NISHI_RADIUS = 3.75;

    /**
     * Vector components are red, green and blue in the 0 to 1 range; the float is the dust
     * particle scale.
     */
    private static final DustParticleOptions RYUJIN_ORANGE = new DustParticleOptions(new Vector3f(1.0F, 0.24F, 0.025F), 1.6F);
    private static final DustParticleOptions ZANKA_GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.12F), 1.25F);

    /**
     * Holds zones for every level at once; onLevelTick skips zones of other levels rather than
     * removing them, so an entry stays until its own level ticks it out or the server stops.
     */
    private static final List<FireZone> FIRE_ZONES = new ArrayList<>();

    private RyujinJakkaAbilityHandler() {
    }

    /**
     * Only the owner's UUID is stored, so the owner is looked up again on each tick and the zone
     * ends as soon as that lookup fails.
     */
    public static void createJokakuEnjo(ServerLevel level, LivingEntity owner, Vec3 center, double radius) {
        FIRE_ZONES.add(new FireZone(level, owner.m_20148_(), center, radius, level.m_46467_() + JOKAKU_DURATION_TICKS, FireZoneType.JOKAKU_ENJO));
        owner.m_5496_(SoundEvents.f_11705_, 1.2F, 0.72F);
    }

    /**
     * Unlike the ring zone, this one gets a final burst from finishEnnetsuJigoku when it reaches
     * its expiry time.
     */
    public static void createEnnetsuJigoku(ServerLevel level, LivingEntity owner, Vec3 center, double radius) {
        FIRE_ZONES.add(new FireZone(level, owner.m_20148_(), center, radius, level.m_46467_() + ENNETSU_DURATION_TICKS, FireZoneType.ENNETSU_JIGOKU));
        owner.m_5496_(SoundEvents.f_11913_, 1.0F, 0.65F);
    }

    /**
     * Tries eight slots on a ring around center and spawns a warrior at each slot that finds
     * footing; all warriors from one call share the same expiry and target. Nothing happens if the
     * target is null or fails m_6084_.
     */
    public static void summonZankaMinami(ServerLevel level, LivingEntity owner, Vec3 center, LivingEntity primaryTarget) {
        if (primaryTarget == null || !primaryTarget.m_6084_()) {
            return;
        }

        long expiresAt = level.m_46467_() + MINAMI_DURATION_TICKS;
        int summoned = 0;
        for (int i = 0; i < 8; i++) {
            // Slots sit 45 degrees apart plus a random offset scaled by 0.2 radians; for example,
            // i = 2 starts at PI/2 before the offset.
            double angle = Math.PI * 2.0 * i / 8.0 + level.f_46441_.m_188500_() * 0.2;
            // Even slots sit 3.0 blocks out and odd slots 4.7 blocks, giving a staggered ring.
            double distance = 3.0 + i % 2 * 1.7;
            Vec3 requested = center.m_82520_(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
            // The search may move the slot up or down; a slot with no standable spot is skipped
            // and does not count toward summoned.
            Vec3 spawn = findSafeSummonPosition(level, requested);
            if (spawn == null) {
                continue;
            }

            WitherSkeleton warrior = EntityType.f_20497_.m_20615_(level);
            if (warrior == null) {
                continue;
            }

            // Adding a quarter turn (PI/2) turns each warrior toward the center of the ring.
            warrior.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, (float) Math.toDegrees(angle + Math.PI / 2.0), 0.0F);
            warrior.m_6593_(Component.m_237113_("Zanka no Tachi, Minami"));
            warrior.m_21530_();
            warrior.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42425_));
            warrior.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
            warrior.m_7292_(new MobEffectInstance(MobEffects.f_19600_, MINAMI_DURATION_TICKS, 1, false, false, false));
            warrior.m_7292_(new MobEffectInstance(MobEffects.f_19596_, MINAMI_DURATION_TICKS, 0, false, false, false));

            // Tags are written before the warrior is added to the level, so its first living tick
            // already finds the summon flag and expiry.
            CompoundTag data = warrior.getPersistentData();
            data.m_128379_(MINAMI_SUMMON_TAG, true);
            data.m_128362_(MINAMI_OWNER_TAG, owner.m_20148_());
            data.m_128362_(MINAMI_TARGET_TAG, primaryTarget.m_20148_());
            data.m_128356_(MINAMI_EXPIRES_TAG, expiresAt);
            warrior.m_6710_(primaryTarget);

            level.m_7967_(warrior);
            level.m_8767_(ParticleTypes.f_123746_, spawn.f_82479_, spawn.f_82480_ + 0.9, spawn.f_82481_, 24, 0.35, 0.8, 0.35, 0.035);
            level.m_8767_(ParticleTypes.f_123755_, spawn.f_82479_, spawn.f_82480_ + 0.8, spawn.f_82481_, 18, 0.30, 0.70, 0.30, 0.020);
            summoned++;
        }

        // The sound and the wide ground burst play only if at least one of the eight slots
        // produced a warrior.
        if (summoned > 0) {
            owner.m_5496_(SoundEvents.f_12404_, 1.35F, 0.55F);
            level.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_ + 0.35, center.f_82481_, 160, 4.5, 0.35, 4.5, 0.035);
        }
    }

    /**
     * True only for a WitherSkeleton carrying the summon flag; any other entity type returns false
     * even if it has the tag.
     */
    public static boolean isMinamiWarrior(LivingEntity entity) {
        return entity instanceof WitherSkeleton warrior && isMinamiSummon(warrior);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Each server level fires its own tick event, so zones are processed once per level per
        // tick, and only in the END phase.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        long gameTime = level.m_46467_();
        // An explicit iterator is used so zones can be removed while the list is being walked.
        Iterator<FireZone> iterator = FIRE_ZONES.iterator();
        while (iterator.hasNext()) {
            FireZone zone = iterator.next();
            if (zone.level != level) {
                continue;
            }

            // The owner is looked up only in the zone's own level; an owner in another level makes
            // the lookup fail and ends the zone.
            Entity ownerEntity = level.m_8791_(zone.ownerUuid);
            if (!(ownerEntity instanceof LivingEntity owner) || !owner.m_6084_() || gameTime >= zone.expiresAt) {
                // The closing burst runs only on time expiry; if the owner dies early the zone
                // just disappears. When the owner is gone at expiry, a null owner is passed and
                // only particles are shown.
                if (zone.type == FireZoneType.ENNETSU_JIGOKU && gameTime >= zone.expiresAt) {
                    finishEnnetsuJigoku(level, ownerEntity instanceof LivingEntity living ? living : null, zone);
                }
                iterator.remove();
                continue;
            }

            if (zone.type == FireZoneType.JOKAKU_ENJO) {
                tickJokakuEnjo(level, owner, zone, gameTime);
            } else {
                tickEnnetsuJigoku(level, owner, zone, gameTime);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.m_6084_()) {
            return;
        }

        if (entity instanceof WitherSkeleton warrior && isMinamiSummon(warrior)) {
            tickMinamiWarrior(level, warrior);
            return;
        }

        if (isHoldingZankaNoTachi(entity)) {
            tickZankaNishi(level, entity);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        Entity directAttacker = event.getSource().m_7639_();
        if (!(directAttacker instanceof WitherSkeleton warrior) || !isMinamiSummon(warrior)) {
            return;
        }

        CompoundTag data = warrior.getPersistentData();
        LivingEntity victim = event.getEntity();
        if (!data.m_128403_(MINAMI_TARGET_TAG) || !data.m_128342_(MINAMI_TARGET_TAG).equals(victim.m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        FIRE_ZONES.clear();
    }

    /**
     * Every 4 ticks it draws 40 points around the ring at 3 heights (0.25, 1.75, 3.25), which is
     * 120 particles. Every 20 ticks it hits targets standing within 1.15 blocks of the ring line.
     * With radius 5, a target at 4.2 is hit and pushed inward, one at 6.0 is hit and pushed
     * outward, and one at 3.5 is missed.
     */
    private static void tickJokakuEnjo(ServerLevel level, LivingEntity owner, FireZone zone, long gameTime) {
        if (gameTime % 4L == 0L) {
            for (int i = 0; i < 40; i++) {
                double angle = Math.PI * 2.0 * i / 40.0;
                double x = zone.center.f_82479_ + Math.cos(angle) * zone.radius;
                double z = zone.center.f_82481_ + Math.sin(angle) * zone.radius;
                for (double y = 0.25; y <= 3.25; y += 1.5) {
                    level.m_8767_(i % 3 == 0 ? RYUJIN_ORANGE : ParticleTypes.f_123744_, x, zone.center.f_82480_ + y, z,
                            1, 0.06, 0.14, 0.06, 0.025);
                }
            }
        }

        if (gameTime % 20L != 0L) {
            return;
        }

        // The box is padded 1.25 blocks past the radius so it holds the whole 1.15 band outside
        // the ring; the exact band test follows.
        AABB area = new AABB(zone.center, zone.center).m_82377_(zone.radius + 1.25, 3.5, zone.radius + 1.25);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, target -> canAffect(owner, target))) {
            double horizontalDistance = horizontalDistance(target.m_20182_(), zone.center);
            if (Math.abs(horizontalDistance - zone.radius) <= 1.15) {
                target.m_6469_(damageSource(owner), 8.0F);
                target.m_20254_(5);
                // The target's own Y is subtracted, so the vector from the center is purely
                // horizontal.
                Vec3 radial = target.m_20182_().m_82492_(zone.center.f_82479_, target.m_20186_(), zone.center.f_82481_);
                // Targets standing exactly on the center have no direction and are not pushed,
                // which avoids normalizing a zero vector.
                if (radial.m_82556_() > 0.001) {
                    // The sign pushes targets away from the wall: inward if they are inside the
                    // radius, outward if they are outside.
                    radial = radial.m_82541_().m_82490_(horizontalDistance < zone.radius ? -0.75 : 0.75);
                    target.m_5997_(radial.f_82479_, 0.18, radial.f_82481_);
                }
            }
        }
    }

    /**
     * Pulses every 10 ticks with 7 pillars. Pillar 0 stands at the center; the others sit at
     * radius times 0.38, 0.48 or 0.58, chosen by pillar % 3. With radius 10, pillars 1, 2 and 3
     * sit at 4.8, 5.8 and 3.8 blocks.
     */
    private static void tickEnnetsuJigoku(ServerLevel level, LivingEntity owner, FireZone zone, long gameTime) {
        if (gameTime % 10L != 0L) {
            return;
        }

        // Counts the remaining 10-tick pulses; the value drops by one each pulse, so the 0.22
        // radian term turns the pillar pattern a little on every pulse.
        int wave = (int) ((zone.expiresAt - gameTime) / 10L);
        for (int pillar = 0; pillar < 7; pillar++) {
            double angle = Math.PI * 2.0 * pillar / 7.0 + wave * 0.22;
            double pillarRadius = pillar == 0 ? 0.0 : zone.radius * (0.38 + 0.10 * (pillar % 3));
            Vec3 base = zone.center.m_82520_(Math.cos(angle) * pillarRadius, 0.0, Math.sin(angle) * pillarRadius);
            // Particle levels run from 0 up to 7 in 0.7 steps, and levels near multiples of 1.4
            // use the orange dust.
            for (double y = 0.0; y <= 7.0; y += 0.7) {
                level.m_8767_(y % 1.4 < 0.1 ? RYUJIN_ORANGE : ParticleTypes.f_123744_,
                        base.f_82479_, base.f_82480_ + y, base.f_82481_, 3, 0.30, 0.12, 0.30, 0.045);
            }

            // Columns around neighbouring pillars can overlap, so a target inside several columns
            // gets m_6469_ called once per column in the same pulse.
            AABB column = new AABB(base, base).m_82377_(1.35, 6.0, 1.35);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, column, target -> canAffect(owner, target))) {
                target.m_6469_(damageSource(owner), 12.0F);
                target.m_20254_(6);
                target.m_5997_(0.0, 0.28, 0.0);
            }
        }
        level.m_5594_(null, BlockPos.m_274446_(zone.center), SoundEvents.f_11874_, owner.m_5720_(),
                0.85F, 0.7F + level.f_46441_.m_188501_() * 0.25F);
    }

    /**
     * Particles always show, but damage needs a resolved owner because both canAffect and
     * damageSource use it.
     */
    private static void finishEnnetsuJigoku(ServerLevel level, LivingEntity owner, FireZone zone) {
        level.m_8767_(ParticleTypes.f_123813_, zone.center.f_82479_, zone.center.f_82480_ + 1.0, zone.center.f_82481_,
                7, zone.radius * 0.55, 1.0, zone.radius * 0.55, 0.0);
        if (owner == null) {
            return;
        }
        // The box is square horizontally, so targets in its corners slightly beyond the radius are
        // hit as well.
        AABB area = new AABB(zone.center, zone.center).m_82377_(zone.radius, 4.0, zone.radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, target -> canAffect(owner, target))) {
            target.m_6469_(damageSource(owner), 20.0F);
            target.m_20254_(8);
        }
    }

    /**
     * The warrior is removed once the stored expiry is reached. If its owner or target can't be
     * resolved or fails m_6084_, its target is cleared at once, but removal waits for a game time
     * that is a multiple of 10, so it may remain for up to 9 ticks.
     */
    private static void tickMinamiWarrior(ServerLevel level, WitherSkeleton warrior) {
        CompoundTag data = warrior.getPersistentData();
        long gameTime = level.m_46467_();
        if (gameTime >= data.m_128454_(MINAMI_EXPIRES_TAG)) {
            level.m_8767_(ParticleTypes.f_123755_, warrior.m_20185_(), warrior.m_20186_() + 0.9, warrior.m_20189_(),
                    18, 0.30, 0.70, 0.30, 0.020);
            level.m_8767_(ParticleTypes.f_123746_, warrior.m_20185_(), warrior.m_20186_() + 0.9, warrior.m_20189_(),
                    12, 0.25, 0.60, 0.25, 0.025);
            warrior.m_146870_();
            return;
        }

        // Both UUIDs are resolved only in the warrior's current level.
        Entity owner = data.m_128403_(MINAMI_OWNER_TAG) ? level.m_8791_(data.m_128342_(MINAMI_OWNER_TAG)) : null;
        Entity designated = data.m_128403_(MINAMI_TARGET_TAG) ? level.m_8791_(data.m_128342_(MINAMI_TARGET_TAG)) : null;
        if (!(owner instanceof LivingEntity livingOwner) || !livingOwner.m_6084_()
                || !(designated instanceof LivingEntity target) || !target.m_6084_()) {
            warrior.m_6710_(null);
            if (gameTime % 10L == 0L) {
                warrior.m_146870_();
            }
            return;
        }

        // The target is set again on every tick, so the warrior keeps chasing the designated
        // target even after something else draws its attention.
        warrior.m_6710_(target);
        if (gameTime % 12L == 0L) {
            level.m_8767_(ParticleTypes.f_123746_, warrior.m_20185_(), warrior.m_20186_() + 0.9, warrior.m_20189_(),
                    3, 0.18, 0.45, 0.18, 0.015);
        }
    }

    /**
     * Timing comes from the holder's f_19797_ counter. Every 4 ticks it draws 10 flame points that
     * turn by 0.31 radians per tick; every 5 ticks it removes incoming projectiles; every 20 ticks
     * it damages nearby targets.
     */
    private static void tickZankaNishi(ServerLevel level, LivingEntity holder) {
        if (holder.f_19797_ % 4 == 0) {
            double angle = holder.f_19797_ * 0.31;
            for (int i = 0; i < 10; i++) {
                double current = angle + Math.PI * 2.0 * i / 10.0;
                // Radius alternates between 0.7 and 0.92 blocks, and height cycles 0.18, 0.50,
                // 0.82, 1.14 and 1.46 with i % 5.
                double radius = 0.7 + i % 2 * 0.22;
                double flameHeight = 0.18 + i % 5 * 0.32;
                level.m_8767_(i % 3 == 0 ? ZANKA_GOLD : RYUJIN_ORANGE,
                        holder.m_20185_() + Math.cos(current) * radius,
                        holder.m_20186_() + flameHeight,
                        holder.m_20189_() + Math.sin(current) * radius,
                        1, 0.025, 0.08, 0.025, 0.015);
                level.m_8767_(i % 2 == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_175834_,
                        holder.m_20185_() + Math.cos(current) * (radius + 0.08),
                        holder.m_20186_() + flameHeight - 0.12,
                        holder.m_20189_() + Math.sin(current) * (radius + 0.08),
                        1, 0.035, 0.16, 0.035, 0.025);
                if (i % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_,
                            holder.m_20185_() + Math.cos(current) * radius,
                            holder.m_20186_() + flameHeight + 0.45,
                            holder.m_20189_() + Math.sin(current) * radius,
                            1, 0.04, 0.08, 0.04, 0.015);
                }
            }
        }

        if (holder.f_19797_ % 5 == 0) {
            AABB aura = holder.m_20191_().m_82400_(NISHI_RADIUS);
            // A projectile is kept only if its m_19749_ entity is not the holder and is either
            // null or fails the holder's m_7307_ check, so the holder's own and allied shots pass
            // through.
            List<Projectile> projectiles = level.m_6443_(Projectile.class, aura,
                    projectile -> projectile.m_6084_()
                            && projectile.m_19749_() != holder
                            && (projectile.m_19749_() == null || !holder.m_7307_(projectile.m_19749_())));
            for (Projectile projectile : projectiles) {
                // Projectiles from non-allies entering the flame veil are destroyed.
                level.m_8767_(ParticleTypes.f_123783_, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                        12, 0.12, 0.12, 0.12, 0.02);
                projectile.m_146870_();
            }
        }

        if (holder.f_19797_ % 20 != 0) {
            return;
        }

        // canAffect leaves out the holder itself, entities passing its m_7307_ check, and warriors
        // it summoned.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                holder.m_20191_().m_82400_(NISHI_RADIUS),
                target -> canAffect(holder, target))) {
            target.m_6469_(damageSource(holder), 6.0F);
            target.m_20254_(3);
            // The push points straight away from the holder with strength 0.30 and a small 0.08
            // lift; a target at the holder's exact position is not pushed.
            Vec3 away = target.m_20182_().m_82546_(holder.m_20182_());
            if (away.m_82556_() > 0.001) {
                away = away.m_82541_().m_82490_(0.30);
                target.m_5997_(away.f_82479_, 0.08, away.f_82481_);
            }
        }
    }

    /**
     * Checks seven heights from 2 blocks above the requested point down to 4 below, highest first.
     * It returns the first spot whose feet and head blocks have empty collision shapes and whose
     * floor block does not, or null if none qualify.
     */
    private static Vec3 findSafeSummonPosition(ServerLevel level, Vec3 requested) {
        BlockPos origin = BlockPos.m_274446_(requested);
        for (int yOffset = 2; yOffset >= -4; yOffset--) {
            BlockPos feet = origin.m_7918_(0, yOffset, 0);
            BlockState feetState = level.m_8055_(feet);
            BlockState headState = level.m_8055_(feet.m_7494_());
            BlockState floorState = level.m_8055_(feet.m_7495_());
            if (feetState.m_60812_(level, feet).m_83281_()
                    && headState.m_60812_(level, feet.m_7494_()).m_83281_()
                    && !floorState.m_60812_(level, feet.m_7495_()).m_83281_()) {
                return Vec3.m_82539_(feet);
            }
        }
        return null;
    }

    /**
     * Excludes the owner, entities failing m_6084_ or passing m_5833_, entities passing the
     * owner's m_7307_ check, and the owner's own summons; another owner's warriors can still be
     * hit.
     */
    private static boolean canAffect(LivingEntity owner, LivingEntity target) {
        return target != owner
                && target.m_6084_()
                && !target.m_5833_()
                && !owner.m_7307_(target)
                && !isSummonedBy(target, owner.m_20148_());
    }

    /**
     * All three checks must pass: the summon flag, a stored owner, and an owner UUID equal to the
     * given one.
     */
    private static boolean isSummonedBy(LivingEntity entity, UUID ownerUuid) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128471_(MINAMI_SUMMON_TAG)
                && data.m_128403_(MINAMI_OWNER_TAG)
                && ownerUuid.equals(data.m_128342_(MINAMI_OWNER_TAG));
    }

    private static boolean isMinamiSummon(WitherSkeleton warrior) {
        return warrior.getPersistentData().m_128471_(MINAMI_SUMMON_TAG);
    }

    /**
     * Either hand counts, as checked by the two m_150930_ calls.
     */
    private static boolean isHoldingZankaNoTachi(LivingEntity entity) {
        return entity.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())
                || entity.m_21206_().m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
    }

    /**
     * Players and mobs each get their own source kind attributing the damage to them; any other
     * living owner falls back to the third kind.
     */
    private static DamageSource damageSource(LivingEntity owner) {
        if (owner instanceof Player player) {
            return owner.m_269291_().m_269075_(player);
        }
        if (owner instanceof Mob mob) {
            return owner.m_269291_().m_269333_(mob);
        }
        return owner.m_269291_().m_269425_();
    }

    /**
     * Ignores Y, so height differences don't affect ring or radius tests.
     */
    private static double horizontalDistance(Vec3 first, Vec3 second) {
        double x = first.f_82479_ - second.f_82479_;
        double z = first.f_82481_ - second.f_82481_;
        return Math.sqrt(x * x + z * z);
    }

    private enum FireZoneType {
        JOKAKU_ENJO,
        ENNETSU_JIGOKU
    }

    /**
     * Immutable; the level is compared by reference in onLevelTick to pick the zones that belong
     * to the level being ticked.
     */
    private record FireZone(ServerLevel level, UUID ownerUuid, Vec3 center, double radius, long expiresAt,
                            FireZoneType type) {
    }
}
