/*
 * Defines a mid-tier Hollow that keeps all of HollowEntity's behaviour and changes only its
 * numbers: 60 health, 0.22 speed, 10 attack damage, 8 armour, 0.35 knockback resistance, a
 * 36-block follow range and an experience reward of 14.
 */
package com.landavex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class HollowBruteEntity extends HollowEntity {
    public HollowBruteEntity(EntityType<? extends HollowBruteEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 14;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22278_, 0.35D)
                .m_22268_(Attributes.f_22277_, 36.0D);
    }
}
