/*
 * A boss mob that hunts Ichigo, Rukia and shinigami-race players, and moves through three form
 * stages as its health falls. The stage is kept in synced entity data. Each server tick first
 * checks the health thresholds, then casts an ability through BossZanpakutouAbilities when a live
 * target is within 48 blocks and the cooldown has passed. Entering a stage replaces the held
 * weapon and overwrites three attribute base values. The stage is saved and reapplied on load
 * without the sound.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;
import com.landavex.player.PlayerRaceHandler;

import javax.annotation.Nullable;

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
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.level.ServerLevelAccessor;

public class UlquiorraEntity extends Monster {
    /**
     * Synced integer, registered with a default of 0. 0 goes with the sealed sword, 1 and 2 with
     * the two resurreccion weapons.
     */
    private static final EntityDataAccessor<Integer> FORM_STAGE = SynchedEntityData.m_135353_(UlquiorraEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Game time at or after which the next ability may fire. It is not saved, so after a reload it
     * starts at 0 and the first ability is available at once.
     */
    private long nextAbilityTick;
    /**
     * Passed to castUlquiorra and then incremented on every cast. It is never reset or saved.
     */
    private int abilityIndex;

    public UlquiorraEntity(EntityType<? extends UlquiorraEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 300;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 600.0D)
                .m_22268_(Attributes.f_22281_, 22.0D)
                .m_22268_(Attributes.f_22284_, 16.0D)
                .m_22268_(Attributes.f_22285_, 8.0D)
                .m_22268_(Attributes.f_22279_, 0.36D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 0.7D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FORM_STAGE, 0);
    }

    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.85D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, IchigoEntity.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, RukiaEntity.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                10,
                true,
                false,
                target -> target instanceof ServerPlayer player && PlayerRaceHandler.isShinigami(player)
        ));
    }

    /**
     * Spawning goes through finalizeSpawn, which does not equip on its own, so the sword is
     * handed out here.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnData, dataTag);
        this.m_213945_(this.m_217043_(), difficulty);
        return data;
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Bleach_mod.MURCIELAGO_SEALED.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || !this.m_6084_()) {
            return;
        }

        float healthRatio = this.m_21223_() / this.m_21233_();
        // The half-health branch is tested first, so a hit that drops the ratio from above 0.75 to
        // below 0.5 goes straight to stage 2. Example: health 190 of 400 gives 0.475, so the
        // entity transforms to 2.
        if (healthRatio <= 0.5F && this.getFormStage() < 2) {
            transformTo(2);
        } else if (healthRatio <= 0.75F && this.getFormStage() < 1) {
            transformTo(1);
        }

        LivingEntity target = this.m_5448_();
        long gameTime = this.m_9236_().m_46467_();
        // Compares squared distance with 48 squared, which avoids a square root. The cooldown is
        // whatever the cast returns.
        if (target != null && target.m_6084_() && this.m_20280_(target) <= 48.0D * 48.0D && gameTime >= this.nextAbilityTick) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            this.m_21011_(InteractionHand.MAIN_HAND, true);
            int cooldown = BossZanpakutouAbilities.castUlquiorra(this, target, this.abilityIndex++);
            this.nextAbilityTick = gameTime + cooldown;
        }
    }

    public int getFormStage() {
        return this.f_19804_.m_135370_(FORM_STAGE);
    }

    public boolean isSecondStage() {
        return this.getFormStage() >= 2;
    }

    private void transformTo(int stage) {
        this.applyStage(stage, true);
        // Raises health to half of the maximum when stage 2 starts below that. Example: at 400 max
        // and 120 health, health becomes 200.
        if (stage >= 2 && this.m_21223_() < this.m_21233_() * 0.5F) {
            this.m_21153_(this.m_21233_() * 0.5F);
        }
        // Every transformation delays the next ability by 30 ticks from the current game time.
        this.nextAbilityTick = this.m_9236_().m_46467_() + 30L;
    }

    private void applyStage(int stage, boolean playTransformationSound) {
        this.f_19804_.m_135381_(FORM_STAGE, stage);
        ItemStack weapon = new ItemStack(stage >= 2
                ? Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()
                : Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get());
        this.m_8061_(EquipmentSlot.MAINHAND, weapon);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);

        // Each null check skips an attribute absent from this entity's map. The base values set
        // here replace those from createAttributes, for example 34 in stage 1 and 52 in stage 2
        // for the first attribute.
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(stage >= 2 ? 52.0D : 34.0D);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(stage >= 2 ? 28.0D : 22.0D);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(stage >= 2 ? 0.48D : 0.42D);
        }

        if (playTransformationSound) {
            this.m_5496_(SoundEvents.f_12563_, stage >= 2 ? 1.4F : 1.0F, stage >= 2 ? 0.65F : 0.9F);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("MurcielagoFormStage", this.getFormStage());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Clamps the saved value into 0..2, so a missing key, which reads as 0, or an out-of-range
        // value still gives a valid stage.
        int stage = Math.max(0, Math.min(2, tag.m_128451_("MurcielagoFormStage")));
        if (stage > 0) {
            // Only stages 1 and 2 reapply the weapon and attributes, and they do it silently.
            // Stage 0 just resets the synced value and keeps whatever equipment was loaded.
            this.applyStage(stage, false);
        } else {
            this.f_19804_.m_135381_(FORM_STAGE, 0);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        this.m_6674_(InteractionHand.MAIN_HAND);
        return super.m_7327_(target);
    }
}
