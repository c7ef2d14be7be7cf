/*
 * A living entity pinned in place that turns to look at one viewer and removes itself after a
 * fixed lifetime. Each tick zeroes its motion. If the viewer UUID resolves through the level, it
 * faces that entity's eye position and copies its yaw into both body and head. The viewer UUID
 * sits in synched data so clients can do the same turning, and it is the only value written to or
 * read from NBT. Equipment always reads as empty, and stacks given to it are dropped.
 */
package com.landavex.entity;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stationary entity that faces its viewer and is removed after LIFETIME_TICKS. */
public class ZangetsuSpiritEntity extends LivingEntity {
    /**
     * Compared against f_19797_ on the server only. Clients keep their copy until the server
     * removes the entity.
     */
    public static final int LIFETIME_TICKS = 60;
    /**
     * Stays empty until setViewer is called. While empty, the tick skips all turning.
     */
    private static final EntityDataAccessor<Optional<UUID>> VIEWER_UUID =
            SynchedEntityData.m_135353_(ZangetsuSpiritEntity.class, EntityDataSerializers.f_135041_);

    public ZangetsuSpiritEntity(EntityType<? extends ZangetsuSpiritEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    public void setViewer(UUID viewerUuid) {
        this.f_19804_.m_135381_(VIEWER_UUID, Optional.of(viewerUuid));
    }

    @Nullable
    public UUID getViewerUuid() {
        return this.f_19804_.m_135370_(VIEWER_UUID).orElse(null);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Zeroed every tick, so knockback or pushes never build up into movement.
        this.m_20334_(0.0D, 0.0D, 0.0D);
        LivingEntity viewer = this.getViewer();
        if (viewer != null) {
            // Yaw is read back after the look call and copied into the body and head fields, so
            // the whole model turns and not just the view.
            this.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, viewer.m_146892_());
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
        }

        // Removal happens only on the server. The client copy goes when the server's removal
        // reaches it.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    @Nullable
    private LivingEntity getViewer() {
        UUID viewerUuid = this.getViewerUuid();
        if (viewerUuid == null) {
            return null;
        }

        // Resolved again every tick through m_46003_. A null result simply skips the turning for
        // that tick.
        return this.m_9236_().m_46003_(viewerUuid);
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return Collections.emptyList();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        // Always the empty stack, matching the empty list from m_6168_, so no slot ever appears
        // filled.
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        // Spirit has no equipment.
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_20147_() {
        return true;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(VIEWER_UUID, Optional.empty());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // This does not call super and reads only the viewer. A tag without "Viewer" leaves the
        // viewer empty.
        if (tag.m_128403_("Viewer")) {
            this.setViewer(tag.m_128342_("Viewer"));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        UUID viewerUuid = this.getViewerUuid();
        // With no viewer, nothing is written, and loading then leaves the viewer empty.
        if (viewerUuid != null) {
            tag.m_128362_("Viewer", viewerUuid);
        }
    }
}
