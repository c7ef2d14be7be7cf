/*
 * A passive wandering mob that shinigami-race players consume by interacting with it. It panics
 * when hurt, strolls and looks at players, and spawns under the generic mob spawn rule. A
 * main-hand interaction from a shinigami player on the server awards that player experience
 * through PlayerRaceHandler, plays particles and a sound at the entity, then removes it. Every
 * other interaction gets the default handling.
 */
package com.landavex.entity;

import com.landavex.player.PlayerRaceHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class WanderingSoulEntity extends PathfinderMob {
    public WanderingSoulEntity(EntityType<? extends WanderingSoulEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 12.0D)
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    /**
     * Adds no condition of its own beyond the generic mob spawn rule.
     */
    public static boolean checkSpawnRules(EntityType<WanderingSoulEntity> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos position, RandomSource random) {
        return Mob.m_217057_(entityType, level, spawnType, position, random);
    }

    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.2D));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.75D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only server-side players match the ServerPlayer pattern. Non-shinigami players, off-hand
        // calls and all other cases fall through to the default interaction.
        if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer serverPlayer && PlayerRaceHandler.isShinigami(serverPlayer)) {
            if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
                PlayerRaceHandler.awardWanderingSoulXp(serverPlayer);
                // Spawns 18 particles spread 0.35, 0.65 and 0.35 around a point one block above
                // the entity's feet.
                serverLevel.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 18, 0.35D, 0.65D, 0.35D, 0.02D);
                serverLevel.m_5594_(null, this.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.7F, 1.15F);
                // Removal comes last because the particle and sound calls above read the entity's
                // position.
                this.m_146870_();
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }
}
