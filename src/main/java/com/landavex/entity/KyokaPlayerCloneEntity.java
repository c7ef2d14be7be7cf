/*
 * Implements a living clone tied to an owner by UUID and name. Its four values sit in f_19804_, so
 * the owner, the spirit-scene flag and the spirit type are read through the same accessors
 * everywhere. m_8097_ sets their defaults, the setters and getters read and write them, and
 * m_7380_ and m_7378_ copy them to and from a CompoundTag. Each m_8119_ call passes zeros to
 * m_20334_. When the spirit-scene flag is set, the clone also turns toward its owner and, where
 * f_46443_ is false, ends itself with a KyokaMirrorBreakFx after SPIRIT_SCENE_LIFETIME_TICKS.
 */
package com.landavex.entity;

import com.landavex.fx.KyokaMirrorBreakFx;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class KyokaPlayerCloneEntity extends LivingEntity {
    /**
     * Compared against f_19797_ in m_8119_ with >=, so the mirror break fires on the first call
     * where f_19797_ is 60 or more, and only while the spirit-scene flag is set.
     */
    public static final int SPIRIT_SCENE_LIFETIME_TICKS = 60;

    /**
     * An empty Optional in OWNER_UUID means no owner, which getOwnerUuid reports as null.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(KyokaPlayerCloneEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> OWNER_NAME = SynchedEntityData.m_135353_(KyokaPlayerCloneEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> SPIRIT_SCENE = SynchedEntityData.m_135353_(KyokaPlayerCloneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> SPIRIT_TYPE = SynchedEntityData.m_135353_(KyokaPlayerCloneEntity.class, EntityDataSerializers.f_135030_);

    public KyokaPlayerCloneEntity(EntityType<? extends KyokaPlayerCloneEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    /**
     * ownerUuid must not be null, because Optional.of throws NullPointerException on null; a null
     * name is stored as an empty string.
     */
    public void setOwner(UUID ownerUuid, String ownerName) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(ownerUuid));
        this.f_19804_.m_135381_(OWNER_NAME, ownerName == null ? "" : ownerName);
    }

    public @Nullable UUID getOwnerUuid() {
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    public String getOwnerName() {
        return this.f_19804_.m_135370_(OWNER_NAME);
    }

    public void setSpiritScene(boolean spiritScene) {
        this.f_19804_.m_135381_(SPIRIT_SCENE, spiritScene);
    }

    public boolean isSpiritScene() {
        return this.f_19804_.m_135370_(SPIRIT_SCENE);
    }

    /**
     * Null is stored as the empty string, the same value m_8097_ starts with.
     */
    public void setSpiritType(String spiritType) {
        this.f_19804_.m_135381_(SPIRIT_TYPE, spiritType == null ? "" : spiritType);
    }

    public String getSpiritType() {
        return this.f_19804_.m_135370_(SPIRIT_TYPE);
    }

    /**
     * The equipment overrides hold nothing: m_6168_ yields no stacks, m_6844_ gives
     * ItemStack.f_41583_ for any slot, and m_8061_ discards what it is given.
     */
    @Override
    public Iterable<ItemStack> m_6168_() {
        return Collections.emptyList();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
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

    /**
     * After the superclass registers its own values, this gives each of the four accessors a
     * start: no owner, empty name, flag off, empty type.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(OWNER_NAME, "");
        this.f_19804_.m_135372_(SPIRIT_SCENE, false);
        this.f_19804_.m_135372_(SPIRIT_TYPE, "");
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Zeros go to m_20334_ on every call, before the spirit-scene check, so clones with the
        // flag off get this too.
        this.m_20334_(0.0D, 0.0D, 0.0D);
        // Clones outside the spirit scene do nothing more here: they neither face the owner nor
        // expire.
        if(!isSpiritScene())
            return;

        // The owner is looked up again on each call; if none is found, facing is skipped but the
        // lifetime check below still runs.
        LivingEntity owner = getOwner();
        if(owner != null) {
            this.m_7618_(EntityAnchorArgument.Anchor.EYES, owner.m_146892_());
            // Both fields copy what m_146908_ returns after the m_7618_ call above.
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
        }

        if(!this.m_9236_().f_46443_ && this.f_19797_ >= SPIRIT_SCENE_LIFETIME_TICKS) {
            KyokaMirrorBreakFx.spawn((ServerLevel)this.m_9236_(), this);
            this.m_146870_();
        }
    }

    /**
     * Returns null when OWNER_UUID is empty; otherwise passes on whatever the level's m_46003_
     * finds for that UUID.
     */
    private @Nullable LivingEntity getOwner() {
        UUID owner = getOwnerUuid();
        return owner == null ? null : this.m_9236_().m_46003_(owner);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Owner is read only when m_128403_ reports it, so a tag saved without an owner leaves
        // OWNER_UUID as it was, empty on a new clone; the other three keys are read
        // unconditionally.
        if(tag.m_128403_("Owner"))
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("Owner")));
        this.f_19804_.m_135381_(OWNER_NAME, tag.m_128461_("OwnerName"));
        this.f_19804_.m_135381_(SPIRIT_SCENE, tag.m_128471_("SpiritScene"));
        this.f_19804_.m_135381_(SPIRIT_TYPE, tag.m_128461_("SpiritType"));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        UUID owner = getOwnerUuid();
        // Owner is written only when present, which pairs with the m_128403_ check on load.
        if(owner != null)
            tag.m_128362_("Owner", owner);
        tag.m_128359_("OwnerName", getOwnerName());
        tag.m_128379_("SpiritScene", isSpiritScene());
        tag.m_128359_("SpiritType", getSpiritType());
    }
}
