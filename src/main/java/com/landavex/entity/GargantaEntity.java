/*
 * Defines a temporary, stationary portal entity: any server player who interacts with it is sent
 * through BleachDimensions.teleportThroughGarganta. It ignores gravity and clears its velocity
 * every tick so it stays where it was placed, can't be pushed or hurt, and the server removes it
 * after 200 ticks (10 seconds). It saves no state.
 */
package com.landavex.entity;

import com.landavex.dimension.BleachDimensions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class GargantaEntity extends Entity {
    public GargantaEntity(EntityType<? extends GargantaEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity and gravity are reset every tick so nothing can move the portal even if
        // something changed them.
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.m_20242_(true);
        // 200 ticks at 20 ticks per second is a 10-second lifetime.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= 200) {
            this.m_146870_();
        }
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // The instanceof check holds only on the server, so teleporting never runs on the client.
        if (player instanceof ServerPlayer serverPlayer) {
            BleachDimensions.teleportThroughGarganta(serverPlayer);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
