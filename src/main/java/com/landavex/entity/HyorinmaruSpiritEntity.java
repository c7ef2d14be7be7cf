/*
 * Declares a ZangetsuSpiritEntity subtype that adds no behavior and passes its type and level
 * straight to the parent.
 */
package com.landavex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HyorinmaruSpiritEntity extends ZangetsuSpiritEntity {
    public HyorinmaruSpiritEntity(EntityType<? extends HyorinmaruSpiritEntity> entityType, Level level) {
        super(entityType, level);
    }
}
