/*
 * A boss monster that moves through three form stages, 0, 1 and 2, and that stage decides its
 * main-hand blade, its attribute values and whether it casts abilities. The stage only goes up, as
 * health falls past one half and one quarter. Each server tick works out whether the boss is in
 * combat, swaps between the staff and the drawn sealed blade at stage 0, and at higher stages
 * calls BossZanpakutouAbilities.castYamamoto on a cooldown that the cast itself returns. The tick
 * and enterCombat share lastCombatTick, which drives the return to the staff.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;
import com.landavex.entity.goal.SoulGuidanceGoal;
import com.landavex.player.PlayerRaceHandler;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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

import org.joml.Vector3f;

public class YamamotoEntity extends Monster {
    /**
     * Holds 0, 1 or 2. It is raised only by transformTo and is set directly, clamped, on load.
     */
    private static final EntityDataAccessor<Integer> FORM_STAGE =
            SynchedEntityData.m_135353_(YamamotoEntity.class, EntityDataSerializers.f_135028_);
    private static final int RETURN_TO_STAFF_TICKS = 60;

    /**
     * Game time of the latest combat, written each in-combat tick and by enterCombat. It is read
     * only at stage 0 to time the switch back to the staff.
     */
    private long lastCombatTick = Long.MIN_VALUE;
    /**
     * Earliest game time for the next ability. It is set to now plus 30 or 45 on a transform and
     * to the cast's return value after each cast. It is not saved, so after a reload it is 0 and
     * the first in-combat tick at stage 1 or 2 casts at once.
     */
    private long nextAbilityTick;
    /**
     * Passed to castYamamoto and then incremented once per cast. It is not saved and not wrapped
     * here.
     */
    private int abilityIndex;

    public YamamotoEntity(EntityType<? extends YamamotoEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 500;
    }

    /**
     * The f_22281_, f_22284_ and f_22279_ values (40, 24, 0.34) are the stage-0 values. They must
     * match the stage-0 branch in m_7378_, and transformTo overwrites them.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1000.0D)
                .m_22268_(Attributes.f_22281_, 40.0D)
                .m_22268_(Attributes.f_22284_, 24.0D)
                .m_22268_(Attributes.f_22285_, 12.0D)
                .m_22268_(Attributes.f_22279_, 0.34D)
                .m_22268_(Attributes.f_22277_, 72.0D)
                .m_22268_(Attributes.f_22278_, 0.9D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers FORM_STAGE with 0, so a new boss starts sealed.
        this.f_19804_.m_135372_(FORM_STAGE, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SoulGuidanceGoal(this, 1.1D, 48.0D));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.05D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.75D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        // Targets come from, in order: retaliation, then HollowEntity and UlquiorraEntity at equal
        // priority, then only those players that are ServerPlayers and for whom
        // PlayerRaceHandler.isHollow is true.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, HollowEntity.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, UlquiorraEntity.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                target -> target instanceof ServerPlayer player && PlayerRaceHandler.isHollow(player)));
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        // On spawn the stage is still 0 and drawn is false, so the boss starts holding
        // RYUJIN_JAKKA.
        this.equipForCurrentState(false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || !this.m_6084_()) {
            return;
        }

        long gameTime = this.m_9236_().m_46467_();
        // Example with 1000 max health: at 400 health the ratio is 0.4, so stage 0 goes to 1. At
        // 240 health from stage 0 the first branch still picks 1, and the next tick, still at or
        // below 0.25, moves 1 to 2. Reaching stage 2 this way takes two ticks and plays the
        // effects twice.
        float healthRatio = this.m_21223_() / this.m_21233_();
        if (healthRatio <= 0.25F && this.getFormStage() < 2) {
            this.transformTo(this.getFormStage() == 0 ? 1 : 2);
        } else if (healthRatio <= 0.50F && this.getFormStage() < 1) {
            this.transformTo(1);
        }

        LivingEntity target = this.m_5448_();
        // Combat counts only while the target is alive and within 48 blocks.
        boolean inCombat = target != null && target.m_6084_() && this.m_20280_(target) <= 2304.0D;
        if (inCombat) {
            this.lastCombatTick = gameTime;
            // At stage 0 combat draws the sealed blade. The check keeps this from re-equipping a
            // new stack every tick.
            if (this.getFormStage() == 0 && !this.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())) {
                this.equipForCurrentState(true);
            }
            // Only stages 1 and 2 cast. The boss faces the target and swings before the cast, and
            // the cast's return value becomes the delay until the next one.
            if (this.getFormStage() > 0 && gameTime >= this.nextAbilityTick) {
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
                this.m_21011_(InteractionHand.MAIN_HAND, true);
                this.nextAbilityTick = gameTime + BossZanpakutouAbilities.castYamamoto(this, target, this.abilityIndex++);
            }
        } else if (this.getFormStage() == 0
                && gameTime - this.lastCombatTick >= RETURN_TO_STAFF_TICKS
                && !this.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA.get())) {
            this.equipStaff();
        }

        // Runs after the swaps above, so any item left out of step with the stage is replaced this
        // same tick.
        this.ensureCurrentWeapon(inCombat);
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

    /**
     * The stage is written first so that equipForCurrentState picks the new stage's blade. Each
     * attribute is changed only when m_21051_ returns non-null. Stage 1 gets 65, 30 and 0.40, and
     * stage 2 gets 100, 40 and 0.46.
     */
    private void transformTo(int stage) {
        this.f_19804_.m_135381_(FORM_STAGE, stage);
        this.equipForCurrentState(true);
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(stage >= 2 ? 100.0D : 65.0D);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(stage >= 2 ? 40.0D : 30.0D);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(stage >= 2 ? 0.46D : 0.40D);
        }
        // The first ability after a release waits 30 ticks at stage 1 and 45 at stage 2.
        this.nextAbilityTick = this.m_9236_().m_46467_() + (stage >= 2 ? 45L : 30L);
        this.m_5496_(stage >= 2 ? SoundEvents.f_12563_ : SoundEvents.f_11705_, stage >= 2 ? 1.4F : 1.1F, stage >= 2 ? 0.65F : 0.8F);
        spawnReleaseFx(stage >= 2);
    }

    /**
     * drawn matters only at stage 0, where it picks SEALED_2 over the staff. At stages 1 and 2 the
     * stage blade wins whatever drawn is.
     */
    private void equipForCurrentState(boolean drawn) {
        ItemStack weapon = new ItemStack(isBankai() ? Bleach_mod.RYUJIN_JAKKA_BANKAI.get()
                : isShikai() ? Bleach_mod.RYUJIN_JAKKA_SHIKAI.get()
                : drawn ? Bleach_mod.RYUJIN_JAKKA_SEALED_2.get() : Bleach_mod.RYUJIN_JAKKA.get());
        this.m_8061_(EquipmentSlot.MAINHAND, weapon);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    private void equipStaff() {
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Bleach_mod.RYUJIN_JAKKA.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    private void ensureCurrentWeapon(boolean inCombat) {
        // Must mirror the selection in equipForCurrentState, or the two would swap items back and
        // forth every tick. Out of combat the drawn blade stays until the return-to-staff timer ends.
        boolean correct = isBankai() ? this.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())
                : isShikai() ? this.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())
                : inCombat ? this.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())
                : this.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
                    || this.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get());
        if (!correct) {
            // Passes inCombat as drawn, so at stage 0 this picks SEALED_2 in combat and the staff
            // outside it.
            this.equipForCurrentState(inCombat);
        }
    }

    /**
     * Called when the boss attacks or takes damage, so the combat timer and drawn blade start even
     * before the tick sees a target in range.
     */
    private void enterCombat() {
        this.lastCombatTick = this.m_9236_().m_46467_();
        if (this.getFormStage() == 0) {
            this.equipForCurrentState(true);
        }
    }

    private static final DustParticleOptions RYUJIN_FLAME =
            new DustParticleOptions(new Vector3f(1.0F, 0.22F, 0.025F), 1.7F);

    /**
     * Runs only on a ServerLevel. Bankai uses more particles and a wider spread: 180 and 130
     * particles against 100 and 70.
     */
    private void spawnReleaseFx(boolean bankai) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.m_8767_(RYUJIN_FLAME, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                bankai ? 180 : 100, bankai ? 1.5D : 1.0D, bankai ? 1.8D : 1.2D, bankai ? 1.5D : 1.0D, 0.060D);
        serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(),
                bankai ? 130 : 70, bankai ? 1.2D : 0.75D, bankai ? 1.5D : 1.0D, bankai ? 1.2D : 0.75D, 0.075D);
    }

    /**
     * At stage 1 or higher, a landed hit on a living target calls m_20254_ with 10 at stage 2 or 5
     * at stage 1. A missed hit still counts as combat.
     */
    @Override
    public boolean m_7327_(Entity target) {
        this.enterCombat();
        this.m_6674_(InteractionHand.MAIN_HAND);
        boolean hurt = super.m_7327_(target);
        if (hurt && target instanceof LivingEntity livingTarget) {
            if (this.isShikai()) {
                livingTarget.m_20254_(this.isBankai() ? 10 : 5);
            }
        }
        return hurt;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // Damage that kills the boss, or that is refused, does not trigger enterCombat.
        if (hurt && this.m_6084_()) {
            this.enterCombat();
        }
        return hurt;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the stage is stored. The timers and abilityIndex start fresh after a reload.
        tag.m_128405_("YamamotoFormStage", this.getFormStage());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key reads as 0, and out-of-range values are clamped, so 5 becomes 2 and -1
        // becomes 0. The stage is applied without transformTo, so there is no sound, no particles
        // and no ability delay.
        int stage = Math.max(0, Math.min(2, tag.m_128451_("YamamotoFormStage")));
        this.f_19804_.m_135381_(FORM_STAGE, stage);
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(stage >= 2 ? 100.0D : stage >= 1 ? 65.0D : 40.0D);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(stage >= 2 ? 40.0D : stage >= 1 ? 30.0D : 24.0D);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(stage >= 2 ? 0.46D : stage >= 1 ? 0.40D : 0.34D);
        }
        // false equips the staff at stage 0. The next in-combat tick draws the sealed blade.
        this.equipForCurrentState(false);
    }
}
