/*
 * Implements a flying slash projectile. Callers use the spawnFrom overloads, all of which end in
 * the private spawnFrom, which cleans up the aim, places the slash 2.5 blocks in front of the
 * caster's eyes, clamps the tuning values and adds it to the level. Each server tick moves it in a
 * straight line at a fixed speed, plays effects and damages living entities in a box around it,
 * striking each at most once. The particle preset also picks the power tier: the Tensa presets
 * live longer and hit harder, and the final preset kills what it touches. Owner and tuning values
 * are written to and read from saved data.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;
import com.landavex.fx.BleachParticlePreset;
import com.landavex.fx.BleachParticleSettings;
import com.landavex.fx.BleachParticleTool;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GetsugaTenshouEntity extends Entity {
    /**
     * 20 * 13 = 260 ticks, 13 seconds at 20 ticks per second.
     */
    public static final int COOLDOWN_TICKS = 20 * 13;

    private static final double SPEED = 1.35D;
    /**
     * At 1.35 blocks per tick, 32 ticks carries a normal slash about 43 blocks, and the Tensa 40
     * ticks about 54, before extra life or speed.
     */
    private static final int SHIKAI_LIFE_TICKS = 32;
    private static final int TENSA_LIFE_TICKS = 40;
    private static final float SHIKAI_ENTITY_DAMAGE = 12.0F;
    private static final float TENSA_ENTITY_DAMAGE = 22.0F;
    /**
     * Added to each side of the bounding box and scaled by attackScale: at scale 2 that is 3.2
     * blocks sideways and 5.4 up and down.
     */
    private static final double HITBOX_HORIZONTAL_INFLATE = 1.6D;
    private static final double HITBOX_VERTICAL_INFLATE = 2.7D;
    private static final double KNOCKBACK_STRENGTH = 1.2D;

    @Nullable
    private UUID ownerUuid;
    private BleachParticlePreset particlePreset = BleachParticlePreset.GETSUGA_TENSHOU;
    private float attackScale = 1.0F;
    private float damageMultiplier = 1.0F;
    private float speedMultiplier = 1.0F;
    private int extraLifeTicks;
    private boolean playedFx;
    /**
     * Ids of entities already struck; add returning false is what keeps a target that stays in the
     * box from taking damage every tick.
     */
    private final Set<Integer> hitEntities = new HashSet<>();

    public GetsugaTenshouEntity(EntityType<? extends GetsugaTenshouEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    public static void spawnFrom(ServerPlayer player) {
        spawnFrom(player, player.m_20154_());
    }

    public static void spawnFrom(ServerPlayer player, Vec3 aimDirection) {
        spawnFrom(player, aimDirection, BleachParticlePreset.GETSUGA_TENSHOU);
    }

    public static void spawnFrom(ServerPlayer player, Vec3 aimDirection, BleachParticlePreset particlePreset) {
        spawnFrom(player, aimDirection, particlePreset, 1.0F, 1.0F, 0);
    }

    public static void spawnFrom(ServerPlayer player, Vec3 aimDirection, BleachParticlePreset particlePreset,
            float attackScale, float damageMultiplier, int extraLifeTicks) {
        spawnFrom(player, aimDirection, particlePreset, attackScale, damageMultiplier, extraLifeTicks, 1.0F);
    }

    public static void spawnFrom(ServerPlayer player, Vec3 aimDirection, BleachParticlePreset particlePreset,
            float attackScale, float damageMultiplier, int extraLifeTicks, float speedMultiplier) {
        spawnFrom(player, aimDirection, particlePreset, attackScale, damageMultiplier, extraLifeTicks, speedMultiplier, 0.0D);
    }

    public static void spawnFrom(LivingEntity caster, Vec3 aimDirection, BleachParticlePreset particlePreset,
            float attackScale, float damageMultiplier, int extraLifeTicks, float speedMultiplier) {
        spawnFrom(caster, aimDirection, particlePreset, attackScale, damageMultiplier, extraLifeTicks, speedMultiplier, 0.0D);
    }

    /**
     * Lowers the start point 0.32 below eye level so the slash comes from the mouth rather than
     * the eyes.
     */
    public static void spawnFromMouth(ServerPlayer player, Vec3 aimDirection, BleachParticlePreset particlePreset,
            float attackScale, float damageMultiplier, int extraLifeTicks) {
        spawnFrom(player, aimDirection, particlePreset, attackScale, damageMultiplier, extraLifeTicks, 1.0F, -0.32D);
    }

    /**
     * Clamps attackScale to 0.25 to 6, damageMultiplier to 0.1 to 10 and speedMultiplier to 0.25
     * to 4, and makes extraLifeTicks at least 0; for example an attackScale of 8 becomes 6.
     */
    private static void spawnFrom(LivingEntity player, Vec3 aimDirection, BleachParticlePreset particlePreset,
            float attackScale, float damageMultiplier, int extraLifeTicks, float speedMultiplier, double eyeYOffset) {
        Vec3 direction = sanitizeAimDirection(aimDirection, player.m_20154_());
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Start is eye position, plus the vertical offset, plus 2.5 blocks along the cleaned-up
        // direction, so the caster is not inside the box on the first tick.
        Vec3 start = player.m_146892_().m_82520_(0.0D, eyeYOffset, 0.0D).m_82549_(direction.m_82490_(2.5D));
        GetsugaTenshouEntity getsuga = Bleach_mod.GETSUGA_TENSHOU.get().m_20615_(level);
        // If the entity type can't create an instance, nothing is spawned and no error is raised.
        if (getsuga == null) {
            return;
        }

        getsuga.ownerUuid = player.m_20148_();
        getsuga.particlePreset = particlePreset == null ? BleachParticlePreset.GETSUGA_TENSHOU : particlePreset;
        getsuga.attackScale = Mth.m_14036_(attackScale, 0.25F, 6.0F);
        getsuga.damageMultiplier = Mth.m_14036_(damageMultiplier, 0.1F, 10.0F);
        getsuga.speedMultiplier = Mth.m_14036_(speedMultiplier, 0.25F, 4.0F);
        getsuga.extraLifeTicks = Math.max(0, extraLifeTicks);
        getsuga.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, player.m_146908_(), player.m_146909_());
        getsuga.m_20242_(true);
        getsuga.m_20256_(direction.m_82490_(SPEED * getsuga.speedMultiplier));
        // Sets the facing before the entity joins the level, so its first frame already points
        // along its flight.
        getsuga.setRotFromMovement(direction);
        level.m_7967_(getsuga);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only run the base tick; movement, effects and damage are handled on the server.
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (this.f_19797_ > lifeTicks()) {
            this.discardWithFxCleanup();
            return;
        }

        Vec3 movement = this.m_20184_();
        // A near-zero velocity gives no usable direction to normalize, so the slash is removed.
        if (movement.m_82556_() < 0.0001D) {
            this.discardWithFxCleanup();
            return;
        }

        // Speed is rebuilt from SPEED and speedMultiplier each tick, so the slash keeps a constant
        // speed: at multiplier 2 it moves 2.7 blocks per tick.
        Vec3 direction = movement.m_82541_();
        emitInitialFx(direction);
        double movementSpeed = SPEED * speedMultiplier;
        Vec3 nextPos = this.m_20182_().m_82549_(direction.m_82490_(movementSpeed));
        this.m_20256_(direction.m_82490_(movementSpeed));
        this.setRotFromMovement(direction);
        // The position is set directly instead of moved with collision, so terrain does not stop
        // the slash.
        this.m_146884_(nextPos);

        emitTrailFx(direction);
        // Damage runs after the move, so the hit box sits at the new position.
        damageEntitiesInPath();
    }

    private void damageEntitiesInPath() {
        AABB area = this.m_20191_().m_82377_(HITBOX_HORIZONTAL_INFLATE * attackScale, HITBOX_VERTICAL_INFLATE * attackScale,
                HITBOX_HORIZONTAL_INFLATE * attackScale);
        // The source names this entity and the owner; if the owner is not loaded, the owner part
        // is null.
        DamageSource source = this.m_269291_().m_269036_(this, getOwner());
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, area, this::canHitEntity)) {
            if (hitEntities.add(target.m_19879_())) {
                if (isFinalGetsuga()) {
                    // The final Getsuga bypasses invulnerability frames and kills outright
                    target.f_19802_ = 0;
                    target.m_6469_(source, Float.MAX_VALUE);
                    // If the maximum damage did not kill the target, the frames it may have set are
                    // cleared again and it is killed directly.
                    if (target.m_6084_()) {
                        target.f_19802_ = 0;
                        target.m_6074_();
                    }
                } else {
                    target.m_6469_(source, entityDamage());
                }
                // Knockback follows the flight direction with 1.2 * attackScale horizontal
                // strength and a fixed 0.25 * attackScale upward push.
                Vec3 knockback = this.m_20184_().m_82541_().m_82490_(KNOCKBACK_STRENGTH * attackScale);
                target.m_5997_(knockback.f_82479_, 0.25D * attackScale, knockback.f_82481_);
            }
        }
    }

    private boolean canHitEntity(LivingEntity entity) {
        // Skips dead entities, spectators and the caster, so a slash never hits its owner.
        return entity.m_6084_() && !entity.m_5833_() && !entity.m_20148_().equals(this.ownerUuid);
    }

    private void discardWithFxCleanup() {
        this.m_146870_();
    }

    private void emitInitialFx(Vec3 direction) {
        // playedFx makes the release burst play only on the first server tick that reaches this
        // point.
        if (!playedFx && this.m_9236_() instanceof ServerLevel serverLevel) {
            playedFx = true;
            BleachParticleTool.play(particlePreset, serverLevel, this.m_20182_(), direction, releaseFx());
        }
    }

    private void emitTrailFx(Vec3 direction) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BleachParticleTool.trail(particlePreset, serverLevel, this.m_20182_(), direction, trailFx());
        }
    }

    private BleachParticleSettings releaseFx() {
        // The release burst is drawn a bit larger than the trail (1.15 and 0.85 against 1.0 and
        // 0.75), and both scale with attackScale.
        return BleachParticleSettings.of(1.15F * attackScale, 0.85F * attackScale, particlePreset);
    }

    private BleachParticleSettings trailFx() {
        return BleachParticleSettings.of(1.0F * attackScale, 0.75F * attackScale, particlePreset);
    }

    private boolean isTensaGetsuga() {
        // The final preset counts as Tensa too, so it gets the 40-tick life and the higher base
        // damage.
        return particlePreset == BleachParticlePreset.TENSA_GETSUGA
                || particlePreset == BleachParticlePreset.FINAL_GETSUGA;
    }

    private boolean isFinalGetsuga() {
        return particlePreset == BleachParticlePreset.FINAL_GETSUGA;
    }

    private int lifeTicks() {
        // Example: a Tensa slash with 10 extra ticks lives 40 + 10 = 50 ticks.
        return (isTensaGetsuga() ? TENSA_LIFE_TICKS : SHIKAI_LIFE_TICKS) + extraLifeTicks;
    }

    private float entityDamage() {
        // Example: a normal slash with multiplier 1.5 deals 12 * 1.5 = 18 damage; the final preset
        // does not use this value.
        return (isTensaGetsuga() ? TENSA_ENTITY_DAMAGE : SHIKAI_ENTITY_DAMAGE) * damageMultiplier;
    }

    @Nullable
    private Entity getOwner() {
        // Finds the owner only among entities loaded in this server level; otherwise returns null.
        if (ownerUuid != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_8791_(ownerUuid);
        }
        return null;
    }

    private static Vec3 sanitizeAimDirection(Vec3 aimDirection, Vec3 fallbackDirection) {
        // Falls back from the requested aim to the caster's look vector, then to +Z if both are
        // unusable; the result is always unit length.
        Vec3 direction = isUsableDirection(aimDirection) ? aimDirection : fallbackDirection;
        if (!isUsableDirection(direction)) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.m_82541_();
    }

    private static boolean isUsableDirection(Vec3 direction) {
        return Double.isFinite(direction.f_82479_)
                && Double.isFinite(direction.f_82480_)
                && Double.isFinite(direction.f_82481_)
                && direction.m_82556_() > 0.0001D;
    }

    private void setRotFromMovement(Vec3 movement) {
        Vec3 normalized = movement.m_82541_();
        // 57.2957763671875 turns radians into degrees. Example: direction (0, 0, 1) gives atan2(1,
        // 0) = 90 degrees, minus 90, so yaw 0; pitch is negated, so rising flight gives a negative
        // pitch.
        float yaw = (float) (Mth.m_14136_(normalized.f_82481_, normalized.f_82479_) * 57.2957763671875D) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(normalized.f_82480_,
                Math.sqrt(normalized.f_82479_ * normalized.f_82479_ + normalized.f_82481_ * normalized.f_82481_))
                * 57.2957763671875D);
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        // Previous rotations are set to match so the client does not blend from an old angle.
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.ownerUuid = tag.m_128342_("Owner");
        }
        // An unknown or missing preset id falls back to the normal Getsuga preset.
        this.particlePreset = BleachParticlePreset.byId(tag.m_128461_("ParticlePreset"))
                .orElse(BleachParticlePreset.GETSUGA_TENSHOU);
        // A missing key reads as 0, so each multiplier that is 0 or less goes back to 1; loaded
        // values are not clamped the way spawned ones are.
        this.attackScale = tag.m_128457_("AttackScale");
        if (this.attackScale <= 0.0F) {
            this.attackScale = 1.0F;
        }
        this.damageMultiplier = tag.m_128457_("DamageMultiplier");
        if (this.damageMultiplier <= 0.0F) {
            this.damageMultiplier = 1.0F;
        }
        this.speedMultiplier = tag.m_128457_("SpeedMultiplier");
        if (this.speedMultiplier <= 0.0F) {
            this.speedMultiplier = 1.0F;
        }
        this.extraLifeTicks = tag.m_128451_("ExtraLifeTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
        tag.m_128359_("ParticlePreset", particlePreset.id());
        tag.m_128350_("AttackScale", attackScale);
        tag.m_128350_("DamageMultiplier", damageMultiplier);
        tag.m_128350_("SpeedMultiplier", speedMultiplier);
        tag.m_128405_("ExtraLifeTicks", extraLifeTicks);
    }
}
