/*
 * Runs a mob that belongs to one owning player and behaves in one of four setups chosen by its
 * configure methods: a standard trial, a short mastery scene, a Dangai trial and a Dangai
 * completion scene. The owner, sword name and mode flags are held in synched entity data that is
 * registered in m_8097_, and the server-side tick override reads them to pick a branch. In the
 * standard trial the mob holds still through a countdown and then targets the owner, casting a
 * sword-specific ability on a cooldown. It takes damage only from its owner, and its death at the
 * owner's hand passes to BankaiTrialHandler.completeTrial. Dangai behaviour is handed each tick to
 * DangaiTrainingHandler.
 */
package com.landavex.entity;

import com.landavex.fx.BleachParticlePreset;
import com.landavex.item.SakanadeConfusionHandler;
import com.landavex.player.BankaiTrialHandler;
import com.landavex.player.DangaiTrainingHandler;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BankaiTrialSpiritEntity extends PathfinderMob {
    /**
     * Owner id, empty until a configure method runs; getOwner resolves it to a server player on
     * every tick and every damage check.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(BankaiTrialSpiritEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Sword name that selects the equipped item, the stat profile and the ability; names not
     * listed in a switch fall to its default branch.
     */
    private static final EntityDataAccessor<String> ZANPAKUTOU =
            SynchedEntityData.m_135353_(BankaiTrialSpiritEntity.class, EntityDataSerializers.f_135030_);
    /**
     * False holds the standard trial in its countdown; it turns true at countdown age 65, and
     * configureDangaiTrial sets it true from the start.
     */
    private static final EntityDataAccessor<Boolean> UNLEASHED =
            SynchedEntityData.m_135353_(BankaiTrialSpiritEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Gate read by m_6469_: while false, even the owner's hits are refused.
     */
    private static final EntityDataAccessor<Boolean> VULNERABLE =
            SynchedEntityData.m_135353_(BankaiTrialSpiritEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> MASTERY_SCENE =
            SynchedEntityData.m_135353_(BankaiTrialSpiritEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DANGAI_TRIAL =
            SynchedEntityData.m_135353_(BankaiTrialSpiritEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DANGAI_COMPLETION =
            SynchedEntityData.m_135353_(BankaiTrialSpiritEntity.class, EntityDataSerializers.f_135035_);
    /**
     * World time at or after which the next ability may fire; each cast moves it forward by its
     * own cooldown.
     */
    private long nextAbilityTick;
    /**
     * Read and written only by the Dangai trial branch.
     */
    private long nextTeleportTick;

    public BankaiTrialSpiritEntity(EntityType<? extends BankaiTrialSpiritEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Base values for every instance; applyCanonicalProfile and configureDangaiTrial later
     * overwrite four and three of them. The profile's default branch repeats the 300, 20, 14 and
     * 0.38 set here for the same attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 300.0D)
                .m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22284_, 14.0D)
                .m_22268_(Attributes.f_22285_, 6.0D)
                .m_22268_(Attributes.f_22279_, 0.38D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 0.6D);
    }

    @Override
    protected void m_8099_() {
        // Only goal is a melee attack; the tick controls what it chases by passing the owner or
        // null to m_6710_.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
    }

    /**
     * Sets up a standard trial: every mode flag false, shikai equipped, stats taken from the
     * sword's profile. The first ability cannot fire until 160 ticks of owner level time have
     * passed.
     */
    public void configure(ServerPlayer owner, String zanpakutou) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(ZANPAKUTOU, zanpakutou);
        this.f_19804_.m_135381_(UNLEASHED, false);
        this.f_19804_.m_135381_(VULNERABLE, false);
        this.f_19804_.m_135381_(MASTERY_SCENE, false);
        this.f_19804_.m_135381_(DANGAI_TRIAL, false);
        this.f_19804_.m_135381_(DANGAI_COMPLETION, false);
        ItemStack shikai = getShikai(zanpakutou);
        this.m_8061_(EquipmentSlot.MAINHAND, shikai);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        applyCanonicalProfile(zanpakutou);
        this.nextAbilityTick = owner.m_9236_().m_46467_() + 160L;
    }

    /**
     * Same reset as configure but with MASTERY_SCENE set and the bankai item equipped;
     * nextAbilityTick is left alone because the mastery branch never casts.
     */
    public void configureMasteryScene(ServerPlayer owner, String zanpakutou) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(ZANPAKUTOU, zanpakutou);
        this.f_19804_.m_135381_(UNLEASHED, false);
        this.f_19804_.m_135381_(VULNERABLE, false);
        this.f_19804_.m_135381_(MASTERY_SCENE, true);
        this.f_19804_.m_135381_(DANGAI_TRIAL, false);
        this.f_19804_.m_135381_(DANGAI_COMPLETION, false);
        this.m_8061_(EquipmentSlot.MAINHAND, getBankai(zanpakutou));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        applyCanonicalProfile(zanpakutou);
    }

    @Nullable
    public UUID getOwnerUuid() {
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    public String getZanpakutou() {
        return this.f_19804_.m_135370_(ZANPAKUTOU);
    }

    public void setVulnerableToOwner(boolean vulnerable) {
        this.f_19804_.m_135381_(VULNERABLE, vulnerable);
    }

    public boolean isVulnerableToOwner() {
        return this.f_19804_.m_135370_(VULNERABLE);
    }

    public boolean isMasteryScene() {
        return this.f_19804_.m_135370_(MASTERY_SCENE);
    }

    public boolean isDangaiTrial() {
        return this.f_19804_.m_135370_(DANGAI_TRIAL);
    }

    /**
     * Forces zangetsu and UNLEASHED true, so the countdown branch never runs. Three attributes are
     * set directly instead of through applyCanonicalProfile, so health is not changed here. First
     * attack comes after 80 ticks and first teleport after 140.
     */
    public void configureDangaiTrial(ServerPlayer owner) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(ZANPAKUTOU, "zangetsu");
        this.f_19804_.m_135381_(UNLEASHED, true);
        this.f_19804_.m_135381_(VULNERABLE, false);
        this.f_19804_.m_135381_(MASTERY_SCENE, false);
        this.f_19804_.m_135381_(DANGAI_TRIAL, true);
        this.f_19804_.m_135381_(DANGAI_COMPLETION, false);
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(com.landavex.Bleach_mod.TENSA_ZANGETSU.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(30.0D);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(18.0D);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(0.42D);
        }
        this.nextAbilityTick = owner.m_9236_().m_46467_() + 80L;
        this.nextTeleportTick = owner.m_9236_().m_46467_() + 140L;
    }

    /**
     * Switches a spirit into its completion scene. DANGAI_TRIAL stays true so the tick still
     * routes to tickDangaiTrial, which then takes its completion branch; the sword name, UNLEASHED
     * and stats are kept as they were.
     */
    public void configureDangaiCompletion(ServerPlayer owner) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(DANGAI_TRIAL, true);
        this.f_19804_.m_135381_(DANGAI_COMPLETION, true);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20242_(true);
        this.m_20225_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Stops here on the client side; getOwner can only resolve a player from a ServerLevel.
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerPlayer owner = getOwner();
        // A missing or dead owner removes the spirit. Outside Dangai the trial is failed first,
        // and failTrial gets null when no owner was found.
        if (owner == null || !owner.m_6084_()) {
            if (!this.isDangaiTrial()) {
                BankaiTrialHandler.failTrial(owner, this);
            }
            this.m_146870_();
            return;
        }

        // Dangai setups are checked before the mastery and countdown flags.
        if (this.isDangaiTrial()) {
            tickDangaiTrial(owner);
            return;
        }

        // Mastery scene: stopped and facing the owner's eyes, body and head yaw copied from its
        // own yaw, and removed once the age counter f_19797_ reaches 60.
        if (this.isMasteryScene()) {
            this.m_21573_().m_26573_();
            this.m_6710_(null);
            this.m_20334_(0.0D, 0.0D, 0.0D);
            this.m_7618_(EntityAnchorArgument.Anchor.EYES, owner.m_146892_());
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
            if (this.f_19797_ >= 60) {
                this.m_146870_();
            }
            return;
        }

        // Countdown keyed on exact ages 5, 25, 45 and 65, 20 ticks apart. Only horizontal motion
        // is zeroed, so the spirit can still fall.
        if (!this.f_19804_.m_135370_(UNLEASHED)) {
            this.m_21573_().m_26573_();
            this.m_6710_(null);
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            if (this.f_19797_ == 5) {
                BankaiTrialHandler.sendCountdown(owner, "1");
            } else if (this.f_19797_ == 25) {
                BankaiTrialHandler.sendCountdown(owner, "2");
            } else if (this.f_19797_ == 45) {
                BankaiTrialHandler.sendCountdown(owner, "3");
            } else if (this.f_19797_ == 65) {
                BankaiTrialHandler.sendCountdown(owner, "Now!");
                // Sword copies spawn in the same tick UNLEASHED flips, so this branch is never
                // entered again.
                BankaiTrialHandler.spawnSwordCopies(owner, this);
                this.f_19804_.m_135381_(UNLEASHED, true);
            }
            return;
        }

        // Active phase. Example: a getsuga cast at world time 1000 sets nextAbilityTick to 1400,
        // and nothing more is cast before then however close the owner stands.
        this.m_6710_(owner);
        if (this.m_9236_().m_46467_() >= this.nextAbilityTick && this.m_20280_(owner) <= 400.0D) {
            useZanpakutouAbility(owner);
        }
        // Beyond this bound the spirit is placed 4 ahead of the owner on both horizontal axes, at
        // the owner's height.
        if (this.m_20280_(owner) > 4096.0D) {
            this.m_6021_(owner.m_20185_() + 4.0D, owner.m_20186_(), owner.m_20189_() + 4.0D);
        }
    }

    /**
     * Completion branch: frozen, facing the owner, velocity set to zero, and removed at age 1260,
     * a far longer hold than the mastery scene's 60.
     */
    private void tickDangaiTrial(ServerPlayer owner) {
        if (this.f_19804_.m_135370_(DANGAI_COMPLETION)) {
            this.m_21573_().m_26573_();
            this.m_6710_(null);
            this.m_20256_(Vec3.f_82478_);
            this.m_7618_(EntityAnchorArgument.Anchor.EYES, owner.m_146892_());
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
            if (this.f_19797_ >= 1260) {
                this.m_146870_();
            }
            return;
        }

        // The handler runs before any attack logic. The check below stops this tick if, after that
        // call, the spirit is dead, removed or switched to completion.
        DangaiTrainingHandler.tickTrial(owner, this);
        if (!this.m_6084_() || this.m_213877_() || this.f_19804_.m_135370_(DANGAI_COMPLETION)) {
            return;
        }

        this.m_6710_(owner);
        long now = this.m_9236_().m_46467_();
        // Fires a Getsuga along the normalised line from this spirit's eyes to the owner's, at
        // most once per 120 ticks and only within the 784 bound.
        if (now >= this.nextAbilityTick && this.m_20280_(owner) <= 784.0D) {
            Vec3 direction = owner.m_146892_().m_82546_(this.m_146892_()).m_82541_();
            this.m_21011_(InteractionHand.MAIN_HAND, true);
            GetsugaTenshouEntity.spawnFrom(this, direction, BleachParticlePreset.TENSA_GETSUGA, 0.9f, 0.45f, 0, 1.05f);
            this.nextAbilityTick = now + 120L;
        }
        // Teleports when due or when farther than 1296. The radius is 5 + 3·m_188500_(), so a draw
        // of 0.5 places it 6.5 from the owner at the owner's height, at a random angle.
        if (now >= this.nextTeleportTick || this.m_20280_(owner) > 1296.0D) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double distance = 5.0D + this.f_19796_.m_188500_() * 3.0D;
            this.m_6021_(owner.m_20185_() + Math.cos(angle) * distance, owner.m_20186_(), owner.m_20189_() + Math.sin(angle) * distance);
            // Next teleport in (7 + m_188503_(5)) * 20 ticks; a draw of 2 gives 180 ticks.
            this.nextTeleportTick = now + (7 + this.f_19796_.m_188503_(5)) * 20L;
        }
    }

    /**
     * Dispatch on the sword name: both ice swords share castHyorinmaru, and kyoka_suigetsu,
     * zangetsu and any unknown name fall to castGetsuga. Each cast sets its own cooldown.
     */
    private void useZanpakutouAbility(ServerPlayer owner) {
        this.m_21011_(InteractionHand.MAIN_HAND, true);
        switch (this.getZanpakutou()) {
            case "sode_no_shirayuki", "hyorinmaru" -> castHyorinmaru(owner);
            case "sakanade" -> castSakanade(owner);
            case "nozarashi" -> castNozarashi(owner);
            case "ryujin_jakka" -> castRyujinJakka(owner);
            default -> castGetsuga(owner);
        }
    }

    /**
     * Aimed at the owner's eyes with no range check beyond the caller's 400 bound; cooldown 400
     * ticks.
     */
    private void castGetsuga(ServerPlayer owner) {
        Vec3 direction = owner.m_146892_().m_82546_(this.m_146892_()).m_82541_();
        GetsugaTenshouEntity.spawnFrom(this, direction, BleachParticlePreset.GETSUGA_TENSHOU, 0.72f, 0.30f, 0, 0.82f);
        this.nextAbilityTick = this.m_9236_().m_46467_() + 400L;
    }

    /**
     * Deals 18 damage and a 60-tick effect to the owner with no extra range check.
     */
    private void castHyorinmaru(ServerPlayer owner) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        owner.m_6469_(this.m_269291_().m_269425_(), 18.0f);
        owner.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, true, true));
        // Takes the larger of m_146888_() and m_146891_() + 35, so a value already above that is
        // not lowered.
        owner.m_146917_(Math.max(owner.m_146888_(), owner.m_146891_() + 35));
        level.m_8767_(ParticleTypes.f_175821_, owner.m_20185_(), owner.m_20227_(0.55D), owner.m_20189_(), 48, 0.8D, 1.0D, 0.8D, 0.035D);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 0.75f, 1.35f);
        this.nextAbilityTick = level.m_46467_() + 440L;
    }

    /**
     * Confusion runs on the server until level time + 60, and a packet with the same 60-tick
     * duration goes to the owner alone.
     */
    private void castSakanade(ServerPlayer owner) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        int duration = 60;
        SakanadeConfusionHandler.confuse(owner, level.m_46467_() + duration, false);
        com.landavex.network.BleachNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> owner),
                new com.landavex.network.SyncSakanadeConfusionPacket(duration));
        level.m_8767_(ParticleTypes.f_123771_, owner.m_20185_(), owner.m_20227_(0.6D), owner.m_20189_(), 32, 0.65D, 0.85D, 0.65D, 0.025D);
        this.nextAbilityTick = level.m_46467_() + 440L;
    }

    /**
     * Damage and push apply only within 64; the particles and sound play at the spirit either way.
     */
    private void castNozarashi(ServerPlayer owner) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (this.m_20280_(owner) <= 64.0D) {
            owner.m_6469_(this.m_269291_().m_269333_(this), 32.0f);
            Vec3 push = owner.m_20182_().m_82546_(this.m_20182_());
            // Skips the push when the two positions nearly coincide (squared length ≤ 0.001), so a
            // near-zero vector is never normalised. Otherwise the push is 1.15 along the
            // normalised horizontal direction plus a fixed 0.30 upward.
            if (push.m_82556_() > 0.001D) {
                push = push.m_82541_();
                owner.m_5997_(push.f_82479_ * 1.15D, 0.30D, push.f_82481_ * 1.15D);
            }
        }
        level.m_8767_(ParticleTypes.f_123766_, this.m_20185_(), this.m_20227_(0.6D), this.m_20189_(), 24, 1.8D, 0.65D, 1.8D, 0.05D);
        level.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20227_(0.6D), this.m_20189_(), 34, 2.2D, 0.75D, 2.2D, 0.08D);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0f, 0.72f);
        this.nextAbilityTick = level.m_46467_() + 400L;
    }

    /**
     * Within 196 the owner takes 35 damage and m_20254_(4); the effects at the owner play at any
     * distance. Cooldown 440 ticks.
     */
    private void castRyujinJakka(ServerPlayer owner) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (this.m_20280_(owner) <= 196.0D) {
            owner.m_6469_(this.m_269291_().m_269549_(), 35.0f);
            owner.m_20254_(4);
        }
        level.m_8767_(ParticleTypes.f_123744_, owner.m_20185_(), owner.m_20227_(0.5D), owner.m_20189_(), 72, 1.5D, 1.1D, 1.5D, 0.055D);
        level.m_8767_(ParticleTypes.f_123756_, owner.m_20185_(), owner.m_20227_(0.2D), owner.m_20189_(), 18, 1.2D, 0.35D, 1.2D, 0.02D);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0f, 0.75f);
        this.nextAbilityTick = level.m_46467_() + 440L;
    }

    /**
     * Any name not listed gets the zangetsu shikai.
     */
    private static ItemStack getShikai(String zanpakutou) {
        return switch (zanpakutou) {
            case "hyorinmaru" -> new ItemStack(com.landavex.Bleach_mod.HYORINMARU_SHIKAI.get());
            case "sode_no_shirayuki" -> new ItemStack(com.landavex.Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get());
            case "sakanade" -> new ItemStack(com.landavex.Bleach_mod.SAKANADE_SHIKAI.get());
            case "nozarashi" -> new ItemStack(com.landavex.Bleach_mod.NOZARASHI_SHIKAI.get());
            case "kyoka_suigetsu" -> new ItemStack(com.landavex.Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
            case "ryujin_jakka" -> new ItemStack(com.landavex.Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
            default -> new ItemStack(com.landavex.Bleach_mod.ZANGETSU_SHIKAI.get());
        };
    }

    /**
     * Per-sword stats. Current health is set to the new maximum only when that attribute exists,
     * so each configure call starts the spirit at full health.
     */
    private void applyCanonicalProfile(String zanpakutou) {
        double health;
        double attack;
        double armor;
        double speed;
        switch (zanpakutou) {
            case "hyorinmaru" -> {
                health = 320.0D; attack = 22.0D; armor = 18.0D; speed = 0.36D;
            }
            case "sode_no_shirayuki" -> {
                health = 280.0D; attack = 20.0D; armor = 15.0D; speed = 0.35D;
            }
            case "sakanade" -> {
                health = 260.0D; attack = 18.0D; armor = 13.0D; speed = 0.40D;
            }
            case "ryujin_jakka" -> {
                health = 600.0D; attack = 45.0D; armor = 24.0D; speed = 0.38D;
            }
            case "kyoka_suigetsu" -> {
                health = 400.0D; attack = 28.0D; armor = 18.0D; speed = 0.40D;
            }
            case "nozarashi" -> {
                health = 450.0D; attack = 35.0D; armor = 20.0D; speed = 0.34D;
            }
            default -> {
                health = 300.0D; attack = 20.0D; armor = 14.0D; speed = 0.38D;
            }
        }
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(health);
            this.m_21153_((float) health);
        }
        if (this.m_21051_(Attributes.f_22281_) != null) this.m_21051_(Attributes.f_22281_).m_22100_(attack);
        if (this.m_21051_(Attributes.f_22284_) != null) this.m_21051_(Attributes.f_22284_).m_22100_(armor);
        if (this.m_21051_(Attributes.f_22279_) != null) this.m_21051_(Attributes.f_22279_).m_22100_(speed);
    }

    /**
     * kyoka_suigetsu has no case here, so like any unknown name it gets TENSA_ZANGETSU.
     */
    private static ItemStack getBankai(String zanpakutou) {
        return switch (zanpakutou) {
            case "hyorinmaru" -> new ItemStack(com.landavex.Bleach_mod.HYORINMARU_BANKAI.get());
            case "sode_no_shirayuki" -> new ItemStack(com.landavex.Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
            case "sakanade" -> new ItemStack(com.landavex.Bleach_mod.SAKASHIMA_YOKOSHIMA.get());
            case "nozarashi" -> new ItemStack(com.landavex.Bleach_mod.NOZARASHI_BANKAI.get());
            case "ryujin_jakka" -> new ItemStack(com.landavex.Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
            default -> new ItemStack(com.landavex.Bleach_mod.TENSA_ZANGETSU.get());
        };
    }

    @Nullable
    private ServerPlayer getOwner() {
        // Null when no id is set, when the level is not a ServerLevel, or when the server's player
        // list has no match.
        UUID ownerId = this.getOwnerUuid();
        return ownerId != null && this.m_9236_() instanceof ServerLevel serverLevel
                ? serverLevel.m_7654_().m_6846_().m_11259_(ownerId)
                : null;
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Any Dangai spirit refuses all damage.
        if (this.isDangaiTrial()) {
            return false;
        }
        ServerPlayer owner = getOwner();
        // Super is reached only when the source's entity is the owner and VULNERABLE is set; any
        // other hit returns false without applying damage.
        return owner != null && source.m_7639_() == owner && this.isVulnerableToOwner()
                && super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        // The owner is resolved before super runs; the trial completes only on the server and only
        // when the source's entity is that owner.
        ServerPlayer owner = getOwner();
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_ && owner != null && source.m_7639_() == owner) {
            BankaiTrialHandler.completeTrial(owner, this);
        }
    }

    /**
     * Returns false unconditionally.
     */
    public boolean m_142391_() {
        return false;
    }

    /**
     * Every accessor gets a default here before any configure method sets it: the owner starts
     * empty and every flag false.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(ZANPAKUTOU, "");
        this.f_19804_.m_135372_(UNLEASHED, false);
        this.f_19804_.m_135372_(VULNERABLE, false);
        this.f_19804_.m_135372_(MASTERY_SCENE, false);
        this.f_19804_.m_135372_(DANGAI_TRIAL, false);
        this.f_19804_.m_135372_(DANGAI_COMPLETION, false);
    }

    /**
     * Writes nothing to the tag.
     */
    @Override
    public void m_7380_(CompoundTag tag) {}

    /**
     * Reads nothing from the tag.
     */
    @Override
    public void m_7378_(CompoundTag tag) {}
}
