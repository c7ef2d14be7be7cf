/*
 * A boss mob whose form stage (0 to 2) is held in synced entity data and sets its weapon, three
 * attribute base values and the freeze it applies on hit. Each server tick it either runs a frozen
 * recovery countdown or checks health thresholds, restores the weapon for the current stage, and
 * casts BossZanpakutouAbilities.castRukia at a target within 48 blocks once the cooldown allows. A
 * main-hand interaction at or below 10% health by a player of skill level 45 or more can extract a
 * sealed item, once per entity and only if HogyokuExtractionData.canExtract allows. The extraction
 * resets the boss to stage 0 and freezes it for 600 ticks, after which it returns at stage 1, and
 * the next damage it takes forces stage 2.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;
import com.landavex.HogyokuExtractionData;
import com.landavex.entity.goal.SoulGuidanceGoal;
import com.landavex.player.PlayerRaceHandler;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class RukiaEntity extends Monster {
    /**
     * Minimum PlayerRaceHandler skill level for the extraction interaction, also passed as the
     * argument of the level-required message.
     */
    public static final int HOGYOKU_EXTRACTION_REQUIRED_LEVEL = 45;
    /**
     * Form stage stored in synced entity data, so client and server read the same value: 0 is the
     * base form, isShikai is true from 1 and isBankai from 2.
     */
    private static final EntityDataAccessor<Integer> FORM_STAGE = SynchedEntityData.m_135353_(RukiaEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Game time before which no ability is cast; it is set from castRukia's returned delay and
     * pushed 30 or 50 ticks ahead on each transformation.
     */
    private long nextAbilityTick;
    /**
     * Passed to castRukia and then incremented on every cast; it is not saved, so it starts again
     * at 0 after a reload.
     */
    private int abilityIndex;
    /**
     * Set when extraction succeeds, it refuses any later extraction from this entity and is saved
     * with it.
     */
    private boolean hogyokuExtracted;
    /**
     * Ticks left of the post-extraction freeze; while it is positive, tick runs only the recovery
     * step and interactions fall back to the default handling.
     */
    private int extractionRecoveryTicks;
    /**
     * True from the end of recovery until the next damage that lands; while it is true, the health
     * thresholds cause no transformation.
     */
    private boolean awaitingPostExtractionHit;

    public RukiaEntity(EntityType<? extends RukiaEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 150;
    }

    /**
     * Stage-0 defaults: applyStage later resets the 12, 10 and 0.34 values for each stage, while
     * 300, 4, 56 and 0.45 are never changed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0D)
                .m_22268_(Attributes.f_22281_, 12.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22285_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.34D)
                .m_22268_(Attributes.f_22277_, 56.0D)
                .m_22268_(Attributes.f_22278_, 0.45D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers FORM_STAGE at 0 so that getFormStage has a value before any stage is applied.
        this.f_19804_.m_135372_(FORM_STAGE, 0);
    }

    /**
     * Lower numbers win, so SoulGuidanceGoal outranks melee; targeting answers attackers first,
     * then Hollow and Ulquiorra entities, and last only server players that PlayerRaceHandler
     * reports as Hollow.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SoulGuidanceGoal(this, 1.2D, 48.0D));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.18D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.9D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, HollowEntity.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, UlquiorraEntity.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target) -> target instanceof ServerPlayer player && PlayerRaceHandler.isHollow(player)));
    }

    /**
     * Spawn equipment is always the stage-0 weapon, whatever the difficulty.
     */
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        this.applyStageEquipment(0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server and only while alive.
        if (this.m_9236_().f_46443_ || !this.m_6084_()) {
            return;
        }

        // While recovering, nothing else runs: no weapon check, no stage change and no ability.
        if (this.extractionRecoveryTicks > 0) {
            this.tickExtractionRecovery();
            return;
        }

        // Puts the weapon for the current stage back in the main hand if something else is there.
        this.ensureCurrentWeapon();

        // The higher stage is checked first, so a fall from full to 20% health jumps straight to
        // stage 2. Example with 300 max: at 140 health the ratio is about 0.47, so stage 0 becomes
        // 1, and at 75 health (0.25) it becomes 2.
        if (!this.awaitingPostExtractionHit) {
            float healthRatio = this.m_21223_() / this.m_21233_();
            if (healthRatio <= 0.25F && this.getFormStage() < 2) {
                this.transformTo(2);
            } else if (healthRatio <= 0.50F && this.getFormStage() < 1) {
                this.transformTo(1);
            }
        }

        LivingEntity target = this.m_5448_();
        long gameTime = this.m_9236_().m_46467_();
        // The squared distance is compared with 48 squared, which is 2304, so no square root is
        // needed.
        if (target != null && target.m_6084_() && this.m_20280_(target) <= 48.0D * 48.0D && gameTime >= this.nextAbilityTick) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            this.m_21011_(InteractionHand.MAIN_HAND, true);
            // castRukia returns the delay in ticks; abilityIndex is passed and then incremented,
            // so successive casts get 0, 1, 2 and so on.
            this.nextAbilityTick = gameTime + BossZanpakutouAbilities.castRukia(this, target, this.abilityIndex++);
        }
    }

    public int getFormStage() {
        return this.f_19804_.m_135370_(FORM_STAGE);
    }

    public boolean isShikai() {
        return this.getFormStage() >= 1;
    }

    public boolean isBankai() {
        return this.getFormStage() >= 2;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Extraction applies only to the main hand, outside recovery and at or below 10% of max
        // health (30 of the default 300); anything else takes the default interaction.
        if (hand != InteractionHand.MAIN_HAND || this.extractionRecoveryTicks > 0 || this.m_21223_() > this.m_21233_() * 0.10F) {
            return super.m_6071_(player, hand);
        }
        // The client only reports success; the server makes every decision and state change.
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        // The checks run in order, each with its own message and FAIL: this entity's flag, the
        // player's skill level, then the world record.
        if (this.hogyokuExtracted) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.hogyoku.extraction_rukia_used"), true);
            return InteractionResult.FAIL;
        }
        if (PlayerRaceHandler.getSkillLevel(serverPlayer) < HOGYOKU_EXTRACTION_REQUIRED_LEVEL) {
            player.m_5661_(Component.m_237110_("message.bleach_mod.hogyoku.extraction_level_required", HOGYOKU_EXTRACTION_REQUIRED_LEVEL), true);
            return InteractionResult.FAIL;
        }

        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        HogyokuExtractionData data = HogyokuExtractionData.get(serverLevel.m_7654_());
        if (!data.canExtract()) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.hogyoku.extraction_world_used"), true);
            return InteractionResult.FAIL;
        }

        // State is changed before the reward is given: a 600-tick recovery, stage 0 without sound,
        // the freeze flag that recovery clears later, no target, navigation stopped and motion
        // zeroed.
        this.hogyokuExtracted = true;
        this.extractionRecoveryTicks = 600;
        this.awaitingPostExtractionHit = false;
        data.markExtracted();
        this.applyStage(0, false);
        this.m_21557_(true);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, 0.0D, 0.0D);

        ItemStack result = new ItemStack(Bleach_mod.HOGYOKU_SEALED.get());
        // If the inventory cannot take the item, it is dropped at the player instead.
        if (!player.m_36356_(result)) {
            player.m_36176_(result, false);
        }
        player.m_21011_(hand, true);
        player.m_5661_(Component.m_237115_("message.bleach_mod.hogyoku.extracted"), true);

        serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 70, 0.35D, 0.55D, 0.35D, 0.08D);
        serverLevel.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 35, 0.25D, 0.4D, 0.25D, 0.025D);
        serverLevel.m_5594_(null, this.m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 1.15F, 0.7F);
        return InteractionResult.CONSUME;
    }

    /**
     * Runs on each tick while the countdown is positive and reapplies the freeze and the stage-0
     * weapon every time. When the count reaches 0 (600 ticks, 30 seconds at 20 per second) it
     * unfreezes, moves to stage 1 with sound, arms the post-extraction hit and holds abilities
     * back for 30 ticks.
     */
    private void tickExtractionRecovery() {
        this.m_21557_(true);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.applyStageEquipment(0);
        this.extractionRecoveryTicks--;
        if (this.extractionRecoveryTicks == 0) {
            this.m_21557_(false);
            this.applyStage(1, true);
            this.awaitingPostExtractionHit = true;
            this.nextAbilityTick = this.m_9236_().m_46467_() + 30L;
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 90, 0.5D, 0.9D, 0.5D, 0.04D);
            }
        }
    }

    /**
     * Stage 2 also raises health to at least 40% of max: with 300 max and 60 health it becomes
     * 120. Abilities then wait 50 ticks after stage 2 and 30 ticks after stage 1.
     */
    private void transformTo(int stage) {
        this.applyStage(stage, true);
        if (stage >= 2 && this.m_21223_() < this.m_21233_() * 0.40F) {
            this.m_21153_(this.m_21233_() * 0.40F);
        }
        this.nextAbilityTick = this.m_9236_().m_46467_() + (stage >= 2 ? 50L : 30L);
    }

    /**
     * Sets the synced stage, the weapon and three base values, which are 12/20/35, 10/16/22 and
     * 0.34/0.37/0.40 for stages 0/1/2; the null checks skip any attribute the entity lacks.
     */
    private void applyStage(int stage, boolean sound) {
        this.f_19804_.m_135381_(FORM_STAGE, stage);
        this.applyStageEquipment(stage);
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(stage >= 2 ? 35.0D : stage >= 1 ? 20.0D : 12.0D);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(stage >= 2 ? 22.0D : stage >= 1 ? 16.0D : 10.0D);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(stage >= 2 ? 0.40D : stage >= 1 ? 0.37D : 0.34D);
        }
        if (sound) {
            this.m_5496_(stage >= 2 ? SoundEvents.f_12563_ : SoundEvents.f_11860_, stage >= 2 ? 1.2F : 0.95F, stage >= 2 ? 1.25F : 1.45F);
        }
    }

    /**
     * Puts a new stack in the main hand each time; a drop chance of 0 keeps the weapon from
     * dropping.
     */
    private void applyStageEquipment(int stage) {
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(stage >= 2 ? Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get()
                : stage >= 1 ? Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get() : Bleach_mod.SODE_NO_SHIRAYUKI.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Only the item type is compared, so the slot is rewritten only when it differs rather than on
     * every tick.
     */
    private void ensureCurrentWeapon() {
        boolean correct = this.isBankai()
                ? this.m_21205_().m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                : this.isShikai()
                ? this.m_21205_().m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                : this.m_21205_().m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get());
        if (!correct) {
            this.applyStageEquipment(this.getFormStage());
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Swings before attacking. A hit that lands freezes the target from stage 1 up, with
        // arguments 45 and 1 at stage 1 and 80 and 3 at stage 2.
        this.m_6674_(InteractionHand.MAIN_HAND);
        boolean hurt = super.m_7327_(target);
        if (hurt && target instanceof LivingEntity livingTarget) {
            if (this.isShikai()) {
                BossZanpakutouAbilities.freezeTarget(livingTarget, this.isBankai() ? 80 : 45, this.isBankai() ? 3 : 1);
            }
        }
        return hurt;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only a hit that lands and leaves it alive clears the pending flag, and that hit forces
        // stage 2 even from full health.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && this.awaitingPostExtractionHit && this.m_6084_()) {
            this.awaitingPostExtractionHit = false;
            this.transformTo(2);
        }
        return hurt;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("RukiaFormStage", this.getFormStage());
        tag.m_128379_("HogyokuExtracted", this.hogyokuExtracted);
        tag.m_128405_("ExtractionRecoveryTicks", this.extractionRecoveryTicks);
        tag.m_128379_("AwaitingPostExtractionHit", this.awaitingPostExtractionHit);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The stage is clamped to 0 to 2, and a missing key reads as 0.
        this.applyStage(Math.max(0, Math.min(2, tag.m_128451_("RukiaFormStage"))), false);
        this.hogyokuExtracted = tag.m_128471_("HogyokuExtracted");
        this.extractionRecoveryTicks = Math.max(0, tag.m_128451_("ExtractionRecoveryTicks"));
        this.awaitingPostExtractionHit = tag.m_128471_("AwaitingPostExtractionHit");
        // A save taken during recovery resumes frozen at stage 0, replacing the saved stage.
        if (this.extractionRecoveryTicks > 0) {
            this.applyStage(0, false);
            this.m_21557_(true);
        }
    }
}
