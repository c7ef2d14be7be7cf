/*
 * Inherits all behavior from ZangetsuSpiritEntity, passing its own type and level to that
 * constructor.
 */
package com.landavex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class NozarashiSpiritEntity extends ZangetsuSpiritEntity {
    public NozarashiSpiritEntity(EntityType<? extends NozarashiSpiritEntity> type, Level level) {
        super(type, level);
    }
}
