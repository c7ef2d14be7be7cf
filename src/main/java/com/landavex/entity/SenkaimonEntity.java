/*
 * A fixed, gravity-free entity that cannot be damaged. Interacting with it sends a server player
 * through BleachDimensions.teleportThroughSenkaimon, and the server removes it after 200 ticks. It
 * defines no synced data and saves nothing.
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

public class SenkaimonEntity extends Entity {
    public SenkaimonEntity(EntityType<? extends SenkaimonEntity> entityType, Level level) {
        super(entityType, level);
        // With physics off and gravity off, it stays in place; tick reapplies no gravity and zero
        // motion each tick.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.m_20242_(true);
        // The server removes it at 200 ticks, which is 10 seconds at the normal 20 ticks per
        // second.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= 200) {
            this.m_146870_();
        }
    }

    /**
     * Pickable so that players can aim at it and interact, yet it cannot be pushed and ignores
     * every damage source.
     */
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
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            BleachDimensions.teleportThroughSenkaimon(serverPlayer);
        }
        // Returns success on the client and consume on the server; the teleport runs only for a
        // server player.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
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
