/*
 * A heavier variant of the hollow mob that keeps the hollow behavior and sets only its own reward
 * value and base attributes. The attribute builder starts from the generic monster defaults, not
 * from a parent-class builder, so each value listed here is set directly.
 */
package com.landavex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class VastoLordeEntity extends HollowEntity {
    public VastoLordeEntity(EntityType<? extends VastoLordeEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 480.0D)
                .m_22268_(Attributes.f_22279_, 0.38D)
                .m_22268_(Attributes.f_22281_, 38.0D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 8.0D)
                .m_22268_(Attributes.f_22278_, 0.8D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }
}
