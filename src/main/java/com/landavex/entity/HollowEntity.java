/*
 * Defines a hostile mob that grows by killing wandering souls. Each devoured soul raises a
 * counter, and at ten the mob converts into the next tier: base to Gillian, Gillian to Adjuchas,
 * Adjuchas to Vasto Lorde. The new mob starts with its counter reset and a tier-specific timer
 * that blocks far-away removal. The timer counts down on the server tick, both values are saved
 * and reloaded with clamping, and spawning is limited by difficulty and dimension. Subclasses
 * inherit the goals and can swap the melee goal through an overridable factory.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;
import com.landavex.player.PlayerRaceHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class HollowEntity extends Monster {
    /**
     * NBT keys for the two saved counters; a missing key reads back as 0, so renaming them makes
     * previously saved mobs load with both values at 0.
     */
    private static final String DEVOURED_SOULS_TAG = "BleachDevouredSouls";
    private static final String DESPAWN_PROTECTION_TAG = "BleachDespawnProtectionTicks";
    private static final int SOULS_REQUIRED_TO_EVOLVE = 10;
    /**
     * Protection lengths given to the newly converted mob, in ticks: 12 000 is ten minutes at 20
     * ticks per second, and each higher tier gets longer.
     */
    private static final int GILLIAN_DESPAWN_PROTECTION_TICKS = 12_000;
    private static final int ADJUCHAS_DESPAWN_PROTECTION_TICKS = 18_000;
    private static final int VASTO_LORDE_DESPAWN_PROTECTION_TICKS = 24_000;

    /**
     * Souls counted toward the next conversion, held in 0..10 at runtime and 0..9 right after
     * loading.
     */
    private int devouredSouls;
    /**
     * Remaining ticks during which the far-away removal check returns false; counted down on the
     * server only.
     */
    private int despawnProtectionTicks;

    public HollowEntity(EntityType<? extends HollowEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22284_, 2.0D);
    }

    /**
     * Refuses on peaceful difficulty and in the SOUL_SOCIETY dimension, and only when both pass
     * defers to the generic Mob spawn check.
     */
    public static boolean checkHollowSpawnRules(EntityType<? extends HollowEntity> entityType,
                                                ServerLevelAccessor level,
                                                MobSpawnType spawnType,
                                                BlockPos position,
                                                RandomSource random) {
        return level.m_46791_() != Difficulty.PEACEFUL
                && !level.m_6018_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY)
                && Mob.m_217057_(entityType, level, spawnType, position, random);
    }

    /**
     * Movement goals go in one selector and target goals in the other, lower numbers first.
     * Targets in order: whoever hurt it, wandering souls, then non-human server players, Ichigo
     * and Rukia, and last other hollows.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, createMeleeAttackGoal());
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.80D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, WanderingSoulEntity.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                target -> target instanceof ServerPlayer player && !PlayerRaceHandler.isHuman(player)));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IchigoEntity.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, RukiaEntity.class, true));
        // The 400 interval means other hollows are searched for on only about one tick in 400, and
        // the predicate keeps the mob from choosing itself.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, HollowEntity.class, 400, true, false,
                target -> target != this));
    }

    /**
     * Overridable so subclasses can supply a different melee goal; this one moves at speed 1.0 and
     * does not keep chasing a target it cannot see.
     */
    protected MeleeAttackGoal createMeleeAttackGoal() {
        return new MeleeAttackGoal(this, 1.0D, false);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Plays the main-hand swing before the inherited attack, whose result is returned
        // unchanged.
        this.m_6674_(InteractionHand.MAIN_HAND);
        return super.m_7327_(target);
    }

    public void devourWanderingSoul() {
        // Only the server counts souls; a removed mob or a Vasto Lorde, the top tier, never
        // advances.
        if (m_9236_().f_46443_ || m_213877_() || this instanceof VastoLordeEntity) {
            return;
        }

        // The count is capped at the threshold, so 9 becomes 10 and any further call stays at 10.
        devouredSouls = Math.min(SOULS_REQUIRED_TO_EVOLVE, devouredSouls + 1);

        if (devouredSouls < SOULS_REQUIRED_TO_EVOLVE) {
            return;
        }

        HollowEntity evolved;
        int protectionTicks;

        // Adjuchas is tested before Gillian so that, if a type matched both, the higher step wins;
        // anything else becomes a Gillian.
        if (this instanceof AdjuchasEntity) {
            evolved = m_21406_(Bleach_mod.VASTO_LORDE.get(), true);
            protectionTicks = VASTO_LORDE_DESPAWN_PROTECTION_TICKS;
        } else if (this instanceof GillianEntity) {
            evolved = m_21406_(Bleach_mod.ADJUCHAS.get(), true);
            protectionTicks = ADJUCHAS_DESPAWN_PROTECTION_TICKS;
        } else {
            evolved = m_21406_(Bleach_mod.GILLIAN.get(), true);
            protectionTicks = GILLIAN_DESPAWN_PROTECTION_TICKS;
        }

        // The conversion call may return null; then this mob keeps its count of 10 and the next
        // devoured soul retries. A new mob starts at 0 souls with its tier's protection and full
        // health.
        if (evolved != null) {
            evolved.devouredSouls = 0;
            evolved.despawnProtectionTicks = protectionTicks;
            evolved.m_21153_(evolved.m_21233_());
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The countdown runs after the inherited tick, only on the server, and stops at 0.
        if (!m_9236_().f_46443_ && despawnProtectionTicks > 0) {
            despawnProtectionTicks--;
        }
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // While protection lasts the mob cannot be removed for distance; afterwards the inherited
        // rule decides.
        return despawnProtectionTicks <= 0 && super.m_6785_(distanceToClosestPlayer);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(DEVOURED_SOULS_TAG, devouredSouls);
        tag.m_128405_(DESPAWN_PROTECTION_TAG, despawnProtectionTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loaded count stays below the evolution threshold
        devouredSouls = Math.max(0, Math.min(SOULS_REQUIRED_TO_EVOLVE - 1, tag.m_128451_(DEVOURED_SOULS_TAG)));
        // Only negatives are clamped; any positive count resumes where it was saved.
        despawnProtectionTicks = Math.max(0, tag.m_128451_(DESPAWN_PROTECTION_TAG));
    }
}
