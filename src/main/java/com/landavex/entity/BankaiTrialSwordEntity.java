/*
 * Defines a stationary, slowly spinning sword entity tied to one player, which BankaiTrialHandler
 * places and reads during a sword-choice trial. configure must run after spawning to fill in the
 * owner, the displayed item and whether this is the right choice; until then the values set up in
 * m_8097_ apply (no owner, empty stack, false). All three values are synced entity data, so
 * clients can draw the item and the server can check the owner on click. When the owning player
 * interacts on the server side, the entity hands itself to BankaiTrialHandler.chooseSword, which
 * decides what the choice means.
 */
package com.landavex.entity;

import com.landavex.player.BankaiTrialHandler;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BankaiTrialSwordEntity extends Entity implements ItemSupplier {
    /**
     * Each accessor is registered against this class, and its serializer matches the type it
     * holds, so client and server decode the same values in the same order.
     */
    private static final EntityDataAccessor<ItemStack> ITEM = SynchedEntityData.m_135353_(BankaiTrialSwordEntity.class,
            EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(BankaiTrialSwordEntity.class,
            EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> CORRECT = SynchedEntityData.m_135353_(BankaiTrialSwordEntity.class,
            EntityDataSerializers.f_135035_);

    public BankaiTrialSwordEntity(EntityType<? extends BankaiTrialSwordEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    /**
     * Meant to be called on the server once, after creation; the three set calls push the values
     * to watching clients.
     */
    public void configure(ServerPlayer owner, ItemStack item, boolean correct) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(ITEM, item.m_41777_());
        this.f_19804_.m_135381_(CORRECT, correct);
    }

    @Override
    public ItemStack m_7846_() {
        return this.f_19804_.m_135370_(ITEM);
    }

    public boolean isCorrect() {
        return this.f_19804_.m_135370_(CORRECT);
    }

    @Nullable
    public UUID getOwnerUuid() {
        // With no owner set this returns null, so the equals check in m_6096_ fails and nobody can
        // pick the sword.
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Only the server acts, and only for the player whose UUID matches the stored owner;
        // clicks from anyone else do nothing beyond the returned result.
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer
                && serverPlayer.m_20148_().equals(this.getOwnerUuid())) {
            BankaiTrialHandler.chooseSword(serverPlayer, this);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Spinning 2.5 degrees per tick gives one full turn every 144 ticks (360 / 2.5).
        this.m_146922_(this.m_146908_() + 2.5F);
        // The server removes an unclaimed sword once it has ticked more than 1800 times.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > 1800) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(ITEM, ItemStack.f_41583_);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(CORRECT, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
