/*
 * Spawn predicates for three mod entities; each returns true to allow a spawn at pos. All three
 * require a difficulty other than Difficulty.PEACEFUL and a pass from Mob.m_217057_. The Ulquiorra
 * and Yamamoto checks add a random gate for MobSpawnType.NATURAL. They then reject the spawn when
 * an entity of the same class passing m_6084_ is already inside a box around pos.
 */
package com.landavex.world;

import com.landavex.dimension.BleachDimensions;
import com.landavex.entity.UlquiorraEntity;
import com.landavex.entity.YamamotoEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public final class BleachNaturalSpawnRules {
    /**
     * Horizontal extent passed to m_82377_ for the Ulquiorra box; the vertical extent is a fixed
     * 48.
     */
    private static final double ULQUIORRA_MIN_SPACING = 160.0D;
    /**
     * Horizontal extent for Yamamoto outside Soul Society; inside it a fixed 128 is used, and both
     * use a vertical extent of 64.
     */
    private static final double YAMAMOTO_MIN_SPACING = 256.0D;

    private BleachNaturalSpawnRules() {
    }

    public static boolean checkUlquiorraSpawnRules(
            EntityType<UlquiorraEntity> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // Ulquiorra is refused in Soul Society for every spawn type, not only natural ones.
        if (level.m_46791_() == Difficulty.PEACEFUL
                || level.m_6018_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY)) {
            return false;
        }
        if (!Mob.m_217057_(type, level, spawnType, pos, random)) {
            return false;
        }
        // Natural spawns are rare, less so in Hueco Mundo.
        if (spawnType == MobSpawnType.NATURAL) {
            boolean huecoMundo = level.m_6018_().m_46472_().equals(BleachDimensions.HUECO_MUNDO);
            // The bound is 5 in Hueco Mundo and 18 elsewhere, and the spawn continues only on a
            // draw of 0; other spawn types skip this gate.
            if (random.m_188503_(huecoMundo ? 5 : 18) != 0) {
                return false;
            }
        }

        AABB area = new AABB(pos).m_82377_(ULQUIORRA_MIN_SPACING, 48.0D, ULQUIORRA_MIN_SPACING);
        // Allowed only when the m_6443_ query over the box returns no UlquiorraEntity passing
        // m_6084_.
        return level.m_6443_(UlquiorraEntity.class, area, UlquiorraEntity::m_6084_).isEmpty();
    }

    public static <T extends Mob> boolean checkShinigamiSpawnRules(
            EntityType<T> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // Generic over any Mob type; the Yamamoto check reuses it as its first step.
        return level.m_46791_() != Difficulty.PEACEFUL
                && Mob.m_217057_(type, level, spawnType, pos, random);
    }

    public static boolean checkYamamotoSpawnRules(
            EntityType<YamamotoEntity> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        if (!checkShinigamiSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }

        boolean soulSociety = level.m_6018_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY);
        // Outside Soul Society a natural spawn passes only when m_188503_(16) gives 0; in Soul
        // Society no draw is made.
        if (spawnType == MobSpawnType.NATURAL && !soulSociety && random.m_188503_(16) != 0) {
            return false;
        }

        double spacing = soulSociety ? 128.0D : YAMAMOTO_MIN_SPACING;
        AABB area = new AABB(pos).m_82377_(spacing, 64.0D, spacing);
        return level.m_6443_(YamamotoEntity.class, area, YamamotoEntity::m_6084_).isEmpty();
    }
}
