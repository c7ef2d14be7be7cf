/*
 * A spirit entity with all its behaviour inherited unchanged from ZangetsuSpiritEntity; it accepts
 * only its own entity type.
 */
package com.landavex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RyujinJakkaSpiritEntity extends ZangetsuSpiritEntity {
    public RyujinJakkaSpiritEntity(EntityType<? extends RyujinJakkaSpiritEntity> entityType, Level level) {
        super(entityType, level);
    }
}
