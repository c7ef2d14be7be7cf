/*
 * Groups the four Shinigami-side entity classes into one test, used in SoulProgressionHandler to
 * let these mobs target soul players.
 */
package com.landavex.player;

import com.landavex.entity.IchigoEntity;
import com.landavex.entity.RukiaEntity;
import com.landavex.entity.ShinigamiEntity;
import com.landavex.entity.YamamotoEntity;

import net.minecraft.world.entity.Entity;

public final class SpiritualMobTypes {
    private SpiritualMobTypes() {
    }

    public static boolean isShinigami(Entity entity) {
        return entity instanceof ShinigamiEntity
                || entity instanceof IchigoEntity
                || entity instanceof RukiaEntity
                || entity instanceof YamamotoEntity;
    }
}
