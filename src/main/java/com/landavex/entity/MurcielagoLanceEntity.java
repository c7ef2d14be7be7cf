/*
 * Implements a thrown lance that flies out from its owner, hits entities or blocks, then flies
 * back to be caught and gives its item back. Both spawnFrom methods build it with a checked
 * direction and a stage item. isSecondStage reads that item and sets speed, damage, knockback and
 * particles, and decides whether hits also call strikeStageTwoLightning. A hit, or f_19797_
 * passing MAX_OUTWARD_TICKS, calls beginReturn. m_8119_ then defers to tickReturnToOwner until the
 * lance is caught, the owner is gone, or MAX_TOTAL_LIFE_TICKS passes. restoreItemToOwner decides
 * whether returnItemOrDrop gives anything back; the LivingEntity spawnFrom clears it.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class MurcielagoLanceEntity extends ThrowableItemProjectile {
    /**
     * Outward speeds scale a unit direction, so the starting motion has exactly this length; the
     * return speeds cap each homing step.
     */
    private static final double SPEED = 4.5D;
    private static final double STAGE_TWO_SPEED = 7.0D;
    private static final double RETURN_SPEED = 5.0D;
    private static final double STAGE_TWO_RETURN_SPEED = 7.5D;
    /**
     * Direct-hit damage in m_5790_; stage-two lightning adds a separate 40.0F to each living
     * entity in its area except the owner.
     */
    private static final float DAMAGE = 38.0F;
    private static final float STAGE_TWO_DAMAGE = 78.0F;
    /**
     * Both limits use >, so return starts at f_19797_ 31 unless a hit started it sooner, and at
     * 101 the lance ends wherever it is.
     */
    private static final int MAX_OUTWARD_TICKS = 30;
    private static final int MAX_TOTAL_LIFE_TICKS = 100;
    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.08F, 1.0F, 0.24F), 1.25F);
    private static final DustParticleOptions DARK_GREEN = new DustParticleOptions(new Vector3f(0.01F, 0.18F, 0.035F), 1.45F);

    /**
     * Set only by beginReturn and never cleared; saved as Returning, so a reloaded lance keeps
     * heading back.
     */
    private boolean returning;
    /**
     * Cleared for lances from the LivingEntity spawnFrom, whose item is made new rather than taken
     * from a hand, so nothing is given back or dropped for them.
     */
    private boolean restoreItemToOwner = true;
    /**
     * The hand the item came from; it is refilled only if it is empty again.
     */
    private InteractionHand preferredHand = InteractionHand.MAIN_HAND;

    public MurcielagoLanceEntity(EntityType<? extends MurcielagoLanceEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    private MurcielagoLanceEntity(LivingEntity owner, Level level) {
        super(Bleach_mod.MURCIELAGO_LANCE.get(), owner, level);
        this.m_20242_(true);
    }

    /**
     * Returns without spawning unless the hand holds a stage one or stage two item; the hand is
     * emptied only after m_7967_ accepts the lance, so a refused spawn leaves the item where it
     * was.
     */
    public static void spawnFrom(ServerPlayer player, Vec3 aimDirection, InteractionHand hand) {
        ItemStack item = player.m_21120_(hand);
        if(!item.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get()) &&
                !item.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()))
            return;

        // An unusable aim falls back to m_20154_, then to (0,0,1), so direction is always a unit
        // vector.
        Vec3 direction = sanitizeDirection(aimDirection, player.m_20154_());
        MurcielagoLanceEntity lance = new MurcielagoLanceEntity(player, player.m_9236_());
        lance.preferredHand = hand;
        lance.m_37446_(item.m_255036_(1));
        // Starts 1.15 ahead of m_146892_ along the aim and 0.22 lower; aiming along +x from
        // (0,64,0) gives (1.15,63.78,0).
        Vec3 start = player.m_146892_().m_82549_(direction.m_82490_(1.15D)).m_82520_(0.0D, -0.22D, 0.0D);
        // 57.2957763671875 is 180/π, a radians-to-degrees factor applied to the m_14136_ results.
        lance.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_,
                (float)(Mth.m_14136_(direction.f_82479_, direction.f_82481_) * 57.2957763671875D),
                (float)(Mth.m_14136_(direction.f_82480_, direction.m_165924_()) * 57.2957763671875D));
        // The held item picks the speed: 7.0 for stage two, 4.5 otherwise.
        lance.m_20256_(direction.m_82490_(item.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()) ? STAGE_TWO_SPEED : SPEED));
        if(player.m_284548_().m_7967_(lance)) {
            player.m_21008_(hand, ItemStack.f_41583_);
            player.m_150109_().m_6596_();
        }
    }

    /**
     * Returns at once where f_46443_ is true, builds a new item of the requested stage instead of
     * taking one, and ignores the m_7967_ result since no hand needs emptying.
     */
    public static void spawnFrom(LivingEntity owner, Vec3 aimDirection, boolean secondStage) {
        if(owner.m_9236_().f_46443_)
            return;

        Vec3 direction = sanitizeDirection(aimDirection, owner.m_20154_());
        MurcielagoLanceEntity lance = new MurcielagoLanceEntity(owner, owner.m_9236_());
        lance.restoreItemToOwner = false;
        lance.m_37446_(new ItemStack(secondStage ? Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get() :
                Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get()));
        Vec3 start = owner.m_146892_().m_82549_(direction.m_82490_(1.15D)).m_82520_(0.0D, -0.22D, 0.0D);
        lance.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_,
                (float)(Mth.m_14136_(direction.f_82479_, direction.f_82481_) * 57.2957763671875D),
                (float)(Mth.m_14136_(direction.f_82480_, direction.m_165924_()) * 57.2957763671875D));
        lance.m_20256_(direction.m_82490_(secondStage ? STAGE_TWO_SPEED : SPEED));
        owner.m_9236_().m_7967_(lance);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Where f_46443_ is true, nothing below runs: no lifetime, return or particles.
        if(this.m_9236_().f_46443_)
            return;

        // Checked before the return logic, so a lance still flying back is also ended here, its
        // item going to m_19749_ or dropped.
        if(this.f_19797_ > MAX_TOTAL_LIFE_TICKS) {
            returnItemOrDrop(m_19749_());
            this.m_146870_();
            return;
        }

        if(!this.returning && this.f_19797_ > MAX_OUTWARD_TICKS)
            beginReturn();

        if(this.returning) {
            // False means tickReturnToOwner already ended the lance, so that step's trail
            // particles are skipped.
            if(!tickReturnToOwner())
                return;
        }

        if(this.m_9236_() instanceof ServerLevel level) {
            // Stage two doubles the trail counts (14 and 8 against 7 and 4) and widens their
            // spread.
            level.m_8767_(DARK_GREEN, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    isSecondStage() ? 14 : 7, isSecondStage() ? 0.2D : 0.12D, isSecondStage() ? 0.2D : 0.12D,
                    isSecondStage() ? 0.2D : 0.12D, 0.018D);
            level.m_8767_(GREEN, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    isSecondStage() ? 8 : 4, isSecondStage() ? 0.11D : 0.06D, isSecondStage() ? 0.11D : 0.06D,
                    isSecondStage() ? 0.11D : 0.06D, 0.012D);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult hitResult) {
        super.m_5790_(hitResult);
        if(this.m_9236_().f_46443_)
            return;

        Entity target = hitResult.m_82443_();
        Entity owner = this.m_19749_();
        boolean secondStage = isSecondStage();
        // Knockback follows only if m_6469_ returns true: along the unit motion, scaled by 2.25 or
        // 1.15, with a fixed 0.42 or 0.18 upward.
        if(target.m_6469_(this.m_269291_().m_269390_(this, owner), secondStage ? STAGE_TWO_DAMAGE : DAMAGE)) {
            Vec3 knockback = this.m_20184_().m_82541_();
            double strength = secondStage ? 2.25D : 1.15D;
            target.m_5997_(knockback.f_82479_ * strength, secondStage ? 0.42D : 0.18D, knockback.f_82481_ * strength);
        }

        // Strikes at the target's mid-height, half of m_20206_ above m_20182_, whether or not the
        // damage call returned true.
        if(secondStage)
            strikeStageTwoLightning(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D));

        // Unlike the block handler this path does not test returning; m_5603_ below returns false
        // for every entity once returning is set.
        burst();
        beginReturn();
    }

    @Override
    protected void m_8060_(BlockHitResult hitResult) {
        super.m_8060_(hitResult);
        // Block hits during the return are ignored, so a lance flying back through terrain does
        // not burst or strike again.
        if(!this.m_9236_().f_46443_ && !this.returning) {
            if(isSecondStage())
                strikeStageTwoLightning(hitResult.m_82450_());
            burst();
            beginReturn();
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        return !returning && super.m_5603_(entity);
    }

    private void beginReturn() {
        // Repeat calls from later hits or the outward limit change nothing.
        if(returning)
            return;
        returning = true;
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    private boolean tickReturnToOwner() {
        Entity ownerEntity = this.m_19749_();
        // An owner that is missing, not living or fails m_6084_ ends the lance; returnItemOrDrop
        // then drops the item, since no live ServerPlayer is passed.
        if(!(ownerEntity instanceof LivingEntity owner) || !owner.m_6084_()) {
            returnItemOrDrop(ownerEntity);
            this.m_146870_();
            return false;
        }

        // The 2.1025 below is 1.45 squared, so the check compares m_82556_ with no square root.
        Vec3 target = owner.m_146892_().m_82520_(0.0D, -0.28D, 0.0D);
        Vec3 delta = target.m_82546_(this.m_20182_());
        // Caught once within 1.45 blocks of the owner's hand
        if(delta.m_82556_() <= 2.1025D) {
            returnItemOrDrop(owner);
            returnToHandBurst(target);
            this.m_146870_();
            return false;
        }

        Vec3 direction = delta.m_82541_();
        double speed = isSecondStage() ? STAGE_TWO_RETURN_SPEED : RETURN_SPEED;
        // The step is capped at the remaining distance: 3.0 away at RETURN_SPEED 5.0 moves 3.0,
        // landing on the target rather than past it.
        this.m_20256_(direction.m_82490_(Math.min(speed, delta.m_82553_())));
        // Rotation is recomputed each step from the new direction, with the same degree factor
        // used at spawn.
        this.m_146922_((float)(Mth.m_14136_(direction.f_82479_, direction.f_82481_) * 57.2957763671875D));
        this.m_146926_((float)(Mth.m_14136_(direction.f_82480_, direction.m_165924_()) * 57.2957763671875D));
        return true;
    }

    /**
     * Gives back one item: into preferredHand if that hand is empty, otherwise into the inventory.
     * Only what m_36054_ leaves in the stack is dropped. Dead owners and owners that are not
     * players always get a drop.
     */
    private void returnItemOrDrop(Entity ownerEntity) {
        // Lances with restoreItemToOwner cleared stop here, and an empty stack also returns with
        // no drop.
        if(!restoreItemToOwner)
            return;

        ItemStack stack = this.m_7846_().m_255036_(1);
        if(stack.m_41619_())
            return;

        // A full preferredHand sends the stack to m_36054_, and the check after it decides whether
        // a drop is still needed.
        if(ownerEntity instanceof ServerPlayer player && player.m_6084_()) {
            if(player.m_21120_(preferredHand).m_41619_()) {
                player.m_21008_(preferredHand, stack);
                player.m_150109_().m_6596_();
                return;
            }

            player.m_150109_().m_36054_(stack);
            player.m_150109_().m_6596_();
            if(stack.m_41619_())
                return;
        }

        this.m_5552_(stack, 0.15F);
    }

    private void returnToHandBurst(Vec3 target) {
        if(this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(GREEN, target.f_82479_, target.f_82480_, target.f_82481_,
                    18, 0.18D, 0.18D, 0.18D, 0.045D);
            level.m_8767_(DARK_GREEN, target.f_82479_, target.f_82480_, target.f_82481_,
                    8, 0.12D, 0.12D, 0.12D, 0.025D);
        }
    }

    private void strikeStageTwoLightning(Vec3 position) {
        if(this.m_9236_() instanceof ServerLevel level) {
            // m_20615_ may yield null; the particles and area damage still happen without a bolt.
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if(bolt != null) {
                bolt.m_6027_(position.f_82479_, position.f_82480_, position.f_82481_);
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }

            level.m_8767_(ParticleTypes.f_175830_, position.f_82479_, position.f_82480_, position.f_82481_,
                    120, 2.1D, 2.5D, 2.1D, 0.22D);
            level.m_8767_(GREEN, position.f_82479_, position.f_82480_, position.f_82481_,
                    95, 1.4D, 1.8D, 1.4D, 0.14D);
            level.m_8767_(ParticleTypes.f_123813_, position.f_82479_, position.f_82480_, position.f_82481_,
                    5, 0.35D, 0.35D, 0.35D, 0.0D);

            Entity owner = this.m_19749_();
            // Spans 5.5 each way on x and z and 4.5 on y around the point, an 11 by 9 by 11 box.
            AABB area = new AABB(position, position).m_82377_(5.5D, 4.5D, 5.5D);
            // Skips entities failing m_6084_, those where m_5833_ is true, and the owner; with a
            // null owner every other match qualifies.
            for(LivingEntity target : level.m_6443_(LivingEntity.class, area,
                    entity -> entity.m_6084_() && !entity.m_5833_() && entity != owner)) {
                target.m_6469_(this.m_269291_().m_269390_(this, owner), 40.0F);
                // Pushes away from the strike point; a target within 0.01 of it (squared length
                // under 0.0001) uses the lance's motion instead, and either is normalized, scaled
                // to 2.0 and given 0.48 upward.
                Vec3 knockback = target.m_20182_().m_82546_(position);
                if(knockback.m_82556_() < 0.0001D)
                    knockback = this.m_20184_();
                knockback = knockback.m_82541_().m_82490_(2.0D);
                target.m_5997_(knockback.f_82479_, 0.48D, knockback.f_82481_);
            }
        }
    }

    private void burst() {
        if(this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(GREEN, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    34, 0.38D, 0.38D, 0.38D, 0.08D);
            level.m_8767_(DARK_GREEN, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    20, 0.3D, 0.3D, 0.3D, 0.055D);
            level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    8, 0.2D, 0.2D, 0.2D, 0.04D);
        }
    }

    @Override
    protected Item m_7881_() {
        return Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get();
    }

    private boolean isSecondStage() {
        // Only the stage two item counts as second stage; any other item, including the stage one
        // item from m_7881_, gets first-stage values.
        return this.m_7846_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
    }

    /**
     * Prefers the candidate, then the fallback, then (0,0,1), and normalizes the choice; a zero
     * aim with fallback (0,0,2) yields (0,0,1).
     */
    private static Vec3 sanitizeDirection(Vec3 candidate, Vec3 fallback) {
        Vec3 direction = isUsable(candidate) ? candidate : fallback;
        if(!isUsable(direction))
            return new Vec3(0.0D, 0.0D, 1.0D);
        return direction.m_82541_();
    }

    private static boolean isUsable(Vec3 direction) {
        // Rejects null, NaN or infinite components, and squared lengths of 0.0001 or less, meaning
        // lengths of 0.01 or less.
        return direction != null &&
                Double.isFinite(direction.f_82479_) &&
                Double.isFinite(direction.f_82480_) &&
                Double.isFinite(direction.f_82481_) &&
                direction.m_82556_() > 0.0001D;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Returning", returning);
        tag.m_128379_("RestoreItemToOwner", restoreItemToOwner);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        returning = tag.m_128471_("Returning");
        // A tag without RestoreItemToOwner loads as true, the field's default.
        restoreItemToOwner = !tag.m_128441_("RestoreItemToOwner") || tag.m_128471_("RestoreItemToOwner");
    }
}
