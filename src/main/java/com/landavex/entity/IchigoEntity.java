/*
 * Defines a boss mob whose server tick keeps its sword in step with a synced form stage and counts
 * down a timed Vasto Lorde form. The same tick advances the stage at half and quarter health and
 * casts abilities from BossZanpakutouAbilities on a cooldown the cast returns. Stage changes go
 * through applyStage, which sets the weapon and three attribute base values. The Vasto Lorde form
 * layers higher values on top and is entered only through activateVastoLorde, once per mob.
 * Loading reapplies stage then form so the overrides survive.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;
import com.landavex.entity.goal.SoulGuidanceGoal;
import com.landavex.player.PlayerRaceHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class IchigoEntity extends Monster {
    /**
     * Synced form stage from 0 to 2: 1 and up counts as bankai and 2 as the incomplete mask.
     */
    private static final EntityDataAccessor<Integer> FORM_STAGE =
            SynchedEntityData.m_135353_(IchigoEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced remaining ticks of the Vasto Lorde form; any value above 0 means the form is active.
     */
    private static final EntityDataAccessor<Integer> VASTO_LORDE_TICKS =
            SynchedEntityData.m_135353_(IchigoEntity.class, EntityDataSerializers.f_135028_);
    /**
     * 60 seconds at 20 ticks per second.
     */
    private static final int VASTO_LORDE_DURATION_TICKS = 1200;

    /**
     * Game time before which no ability is cast; it starts at 0 and is not saved, so after loading
     * the first ability can fire at once.
     */
    private long nextAbilityTick;
    /**
     * Passed to each cast and then incremented, so successive casts receive 0, 1, 2 and so on.
     */
    private int abilityIndex;
    /**
     * Set by the first activation and saved, which limits the form to once per mob.
     */
    private boolean vastoLordeUsed;

    public IchigoEntity(EntityType<? extends IchigoEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 220;
    }

    /**
     * The stage-0 values here match those applyStage sets for stage 0, so applying stage 0 on load
     * leaves them unchanged.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 520.0D)
                .m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22284_, 14.0D)
                .m_22268_(Attributes.f_22285_, 6.0D)
                .m_22268_(Attributes.f_22279_, 0.36D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 0.6D);
    }

    @Override
    protected void m_8097_() {
        // Both accessors need a default here before any read or write; 0 means stage 0 and no
        // active form.
        super.m_8097_();
        this.f_19804_.m_135372_(FORM_STAGE, 0);
        this.f_19804_.m_135372_(VASTO_LORDE_TICKS, 0);
    }

    /**
     * Targets by priority: whoever hurt it, then hollows and Ulquiorra, then server players for
     * which PlayerRaceHandler.isHollow holds. SoulGuidanceGoal is placed ahead of melee.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SoulGuidanceGoal(this, 1.20D, 48.0D));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.18D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.90D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, HollowEntity.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, UlquiorraEntity.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                target -> target instanceof ServerPlayer player && PlayerRaceHandler.isHollow(player)));
    }

    /**
     * Starts with the shikai sword and sets that slot's drop chance to 0, as every later weapon
     * swap also does.
     */
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Bleach_mod.ZANGETSU_SHIKAI.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs on the server and only while alive.
        if (m_9236_().f_46443_ || !m_6084_()) {
            return;
        }

        // Restores the stage's sword each tick if anything replaced it.
        ensureCurrentWeapon();
        if (isVastoLordeForm()) {
            // Example: with 1 tick left, remaining is 0, so the stored value becomes 0 and
            // applyStage(2) silently replaces the form's attribute overrides with the stage-2
            // values.
            int remaining = this.f_19804_.m_135370_(VASTO_LORDE_TICKS) - 1;
            this.f_19804_.m_135381_(VASTO_LORDE_TICKS, Math.max(0, remaining));
            if (remaining <= 0) {
                applyStage(2, false);
            }
        }
        // Checked from the deepest threshold down, so a big hit can skip stage 1: with 520 max and
        // 120 health the ratio is about 0.23 and stage 2 is applied directly. At stage 2,
        // including during the form, neither branch fires.
        float healthPercent = this.m_21223_() / this.m_21233_();
        if (healthPercent <= 0.25F && getFormStage() < 2) {
            transformTo(2);
        } else if (healthPercent <= 0.50F && getFormStage() < 1) {
            transformTo(1);
        }

        LivingEntity target = this.m_5448_();
        long gameTime = m_9236_().m_46467_();
        // Abilities reach up to 48 blocks (squared distance)
        if (target != null && target.m_6084_() && this.m_20280_(target) <= 2304.0D && gameTime >= nextAbilityTick) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            this.m_21011_(InteractionHand.MAIN_HAND, true);
            int cooldown = BossZanpakutouAbilities.castIchigo(this, target, abilityIndex++);
            nextAbilityTick = gameTime + cooldown;
        }
    }

    public int getFormStage() {
        return this.f_19804_.m_135370_(FORM_STAGE);
    }

    public boolean isBankai() {
        return getFormStage() >= 1;
    }

    public boolean hasIncompleteMask() {
        return getFormStage() >= 2;
    }

    public boolean isVastoLordeForm() {
        return this.f_19804_.m_135370_(VASTO_LORDE_TICKS) > 0;
    }

    public boolean canTriggerVastoLorde() {
        // True only at stage 2, while the form is not running and has never been used on this mob.
        return getFormStage() >= 2 && !isVastoLordeForm() && !vastoLordeUsed;
    }

    /**
     * Does nothing unless canTriggerVastoLorde allows it. Otherwise it marks the form used, starts
     * the 1200-tick timer, applies the form's values and sets health to half of max but never
     * below 1. With 520 max that gives 260, which can lower current health.
     */
    public void activateVastoLorde() {
        if (!canTriggerVastoLorde()) {
            return;
        }
        vastoLordeUsed = true;
        this.f_19804_.m_135381_(VASTO_LORDE_TICKS, VASTO_LORDE_DURATION_TICKS);
        applyVastoLordeAttributes();
        this.m_21153_(Math.max(1.0F, this.m_21233_() * 0.50F));
        this.f_19802_ = 20;
        this.m_5496_(SoundEvents.f_12563_, 1.5F, 0.72F);
    }

    private void transformTo(int stage) {
        applyStage(stage, true);
        // Stage 2 raises health to at least half: 100 of 520 becomes 260, while 300 is left alone.
        // A 30-tick pause then follows before the next ability.
        if (stage >= 2 && this.m_21223_() < this.m_21233_() * 0.50F) {
            this.m_21153_(this.m_21233_() * 0.50F);
        }
        nextAbilityTick = m_9236_().m_46467_() + 30L;
    }

    private void applyStage(int stage, boolean playTransformationSound) {
        // Stage 0 uses the shikai sword and values 20, 14 and 0.36. Stage 1 uses the Tensa sword
        // with 30, 20 and 0.42, and stage 2 the Tensa sword with 42, 24 and 0.46.
        this.f_19804_.m_135381_(FORM_STAGE, stage);
        this.m_8061_(EquipmentSlot.MAINHAND,
                new ItemStack(stage >= 1 ? Bleach_mod.TENSA_ZANGETSU.get() : Bleach_mod.ZANGETSU_SHIKAI.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);

        // Each attribute is looked up and null-checked before its base value is set.
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(stage >= 2 ? 42.0D : stage >= 1 ? 30.0D : 20.0D);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(stage >= 2 ? 24.0D : stage >= 1 ? 20.0D : 14.0D);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(stage >= 2 ? 0.46D : stage >= 1 ? 0.42D : 0.36D);
        }

        // Skipped for the silent re-applies from the timer's expiry and from loading.
        if (playTransformationSound) {
            this.m_5496_(stage >= 2 ? SoundEvents.f_12563_ : SoundEvents.f_11860_,
                    stage >= 2 ? 1.25F : 1.0F,
                    stage >= 2 ? 0.78F : 1.05F);
        }
    }

    /**
     * Overrides only the three base values; they stay until the timer's expiry calls
     * applyStage(2).
     */
    private void applyVastoLordeAttributes() {
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(60.0D);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(30.0D);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(0.50D);
        }
    }

    /**
     * At stage 1 and up the Tensa sword is required, below that the shikai one; a mismatch is
     * replaced with a fresh stack whose drop chance is 0.
     */
    private void ensureCurrentWeapon() {
        if (isBankai()) {
            if (!this.m_21205_().m_150930_(Bleach_mod.TENSA_ZANGETSU.get())) {
                this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Bleach_mod.TENSA_ZANGETSU.get()));
                this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
            }
            return;
        }

        if (!this.m_21205_().m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())) {
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Bleach_mod.ZANGETSU_SHIKAI.get()));
            this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Plays the main-hand swing before the inherited attack, whose result is returned
        // unchanged.
        this.m_6674_(InteractionHand.MAIN_HAND);
        return super.m_7327_(target);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only stage, form ticks and the used flag are saved; the ability cooldown and index
        // restart after loading.
        tag.m_128405_("IchigoFormStage", getFormStage());
        tag.m_128405_("IchigoVastoLordeTicks", this.f_19804_.m_135370_(VASTO_LORDE_TICKS));
        tag.m_128379_("IchigoVastoLordeUsed", vastoLordeUsed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Out-of-range stages are clamped to 0..2 and reapplied silently, restoring weapon and
        // stage attributes after the inherited load.
        int stage = Math.max(0, Math.min(2, tag.m_128451_("IchigoFormStage")));
        applyStage(stage, false);
        vastoLordeUsed = tag.m_128471_("IchigoVastoLordeUsed");
        // Clamped to 0..1200; the form overrides are applied after applyStage, since applyStage
        // would overwrite them.
        int vastoLordeTicks = Math.max(0, Math.min(VASTO_LORDE_DURATION_TICKS, tag.m_128451_("IchigoVastoLordeTicks")));
        this.f_19804_.m_135381_(VASTO_LORDE_TICKS, vastoLordeTicks);
        if (vastoLordeTicks > 0) {
            applyVastoLordeAttributes();
        }
    }
}
