package com.landavex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * The agile hollow: stronger than HollowEntity, lighter than HollowBruteEntity, and the fastest
 * of the three. Goals, soul devouring and saving come from HollowEntity.
 */
public class HollowStalkerEntity extends HollowEntity {
    public HollowStalkerEntity(EntityType<? extends HollowStalkerEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22277_, 40.0D);
    }
}
