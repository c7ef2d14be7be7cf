/*
 * Defines a hostile HollowEntity variant whose constructor sets the inherited field f_21364_ to
 * 75. createAttributes starts from the Monster defaults and overrides six attributes with fixed
 * values.
 */
package com.landavex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class AdjuchasEntity extends HollowEntity {
    public AdjuchasEntity(EntityType<? extends AdjuchasEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 75;
    }

    /**
     * Returns a builder, so the caller must build or register it for these values to apply.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 320.0)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22281_, 26.0)
                .m_22268_(Attributes.f_22284_, 16.0)
                .m_22268_(Attributes.f_22278_, 0.65)
                .m_22268_(Attributes.f_22277_, 56.0);
    }
}
