/*
 * Builds a walled city once in the level identified by BleachDimensions.SOUL_SOCIETY, and
 * separately clears three tree block types around it. Each job is guarded by its own marker block
 * at a fixed position: it runs only while that marker is missing and then writes the marker, so
 * repeated calls do no work. buildSeireitei lays out walls, gates, roads, plaza, keep, towers,
 * districts and ponds in that order, so later steps overwrite earlier ones where they overlap.
 * Every block write goes through fill or hollowBox, which accept corners in either order.
 */
package com.landavex.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SoulSocietyStructureBuilder {
    /**
     * Sits at y=8 inside the road and plaza fills, so it must be written after buildSeireitei or
     * the road would overwrite it.
     */
    private static final BlockPos MARKER_POS = new BlockPos(2, 8, 0);
    private static final BlockPos TREE_CLEANUP_MARKER_POS = new BlockPos(3, 0, 0);
    private static final int CITY_BASE_Y = 8;
    /**
     * The walls fill the outer four blocks of the square -116..116 on each side, for example z
     * from -116 to -113.
     */
    private static final int WALL_RADIUS = 116;
    /**
     * Cleanup extends this far past the wall, covering -124..124.
     */
    private static final int TREE_CLEARANCE = 8;

    private SoulSocietyStructureBuilder() {
    }

    /**
     * Returns at once in any other dimension; safe to call on every load because both steps check
     * their markers first.
     */
    public static void ensureGenerated(ServerLevel level) {
        if (!level.m_46472_().equals(BleachDimensions.SOUL_SOCIETY)) {
            return;
        }

        if (!level.m_8055_(MARKER_POS).m_60713_(Blocks.f_50729_)) {
            buildSeireitei(level, CITY_BASE_Y);
            level.m_7731_(MARKER_POS, Blocks.f_50729_.m_49966_(), 3);
        }

        // Tracked apart from the city marker, so cleanup still runs once in a level whose city was
        // already built.
        if (!level.m_8055_(TREE_CLEANUP_MARKER_POS).m_60713_(Blocks.f_50723_)) {
            clearCherryTreesAroundSeireitei(level);
            level.m_7731_(TREE_CLEANUP_MARKER_POS, Blocks.f_50723_.m_49966_(), 2);
        }
    }

    private static void clearCherryTreesAroundSeireitei(ServerLevel level) {
        // With radius 124 this scans 249 × 249 columns.
        int radius = WALL_RADIUS + TREE_CLEARANCE;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
                // Only blocks from y=8 up to the heightmap top are checked; if the surface is
                // below 8 the loop body never runs.
                for (int y = CITY_BASE_Y; y <= surfaceY; y++) {
                    BlockState state = level.m_8055_(mutable.m_122178_(x, y, z));
                    if (isNaturalCherryTreeBlock(state)) {
                        level.m_7731_(mutable, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    private static boolean isNaturalCherryTreeBlock(BlockState state) {
        return state.m_60713_(Blocks.f_271170_)
                || state.m_60713_(Blocks.f_271115_)
                || state.m_60713_(Blocks.f_50717_);
    }

    private static void buildSeireitei(ServerLevel level, int baseY) {
        BlockState outerWall = Blocks.f_50472_.m_49966_();
        BlockState roadBlock = Blocks.f_50470_.m_49966_();
        BlockState accent = Blocks.f_152559_.m_49966_();

        // Four slabs, four blocks thick and ten tall (y 9..18), overlapping at the corners.
        fill(level, -WALL_RADIUS, baseY + 1, -WALL_RADIUS, WALL_RADIUS, baseY + 10, -WALL_RADIUS + 3, outerWall);
        fill(level, -WALL_RADIUS, baseY + 1, WALL_RADIUS - 3, WALL_RADIUS, baseY + 10, WALL_RADIUS, outerWall);
        fill(level, -WALL_RADIUS, baseY + 1, -WALL_RADIUS, -WALL_RADIUS + 3, baseY + 10, WALL_RADIUS, outerWall);
        fill(level, WALL_RADIUS - 3, baseY + 1, -WALL_RADIUS, WALL_RADIUS, baseY + 10, WALL_RADIUS, outerWall);

        // Gates are cut after the walls so they open through them: 17 wide, 7 tall, centred on the
        // 11-wide roads.
        carveGate(level, -8, baseY + 1, -WALL_RADIUS, 8, baseY + 7, -WALL_RADIUS + 3);
        carveGate(level, -8, baseY + 1, WALL_RADIUS - 3, 8, baseY + 7, WALL_RADIUS);
        carveGate(level, -WALL_RADIUS, baseY + 1, -8, -WALL_RADIUS + 3, baseY + 7, 8);
        carveGate(level, WALL_RADIUS - 3, baseY + 1, -8, WALL_RADIUS, baseY + 7, 8);

        // Roads replace the ground layer at y=8; the plaza fill after them overwrites the crossing
        // within -34..34.
        fill(level, -112, baseY, -5, 112, baseY, 5, roadBlock);
        fill(level, -5, baseY, -112, 5, baseY, 112, roadBlock);
        fill(level, -34, baseY, -34, 34, baseY, 34, Blocks.f_50714_.m_49966_());

        buildCentralKeep(level, baseY);
        buildCornerTower(level, -104, baseY, -104);
        buildCornerTower(level, 104, baseY, -104);
        buildCornerTower(level, -104, baseY, 104);
        buildCornerTower(level, 104, baseY, 104);

        buildDistrict(level, -92, baseY, -78);
        buildDistrict(level, 52, baseY, -78);
        buildDistrict(level, -92, baseY, 52);
        buildDistrict(level, 52, baseY, 52);
        buildDistrict(level, -92, baseY, -18);
        buildDistrict(level, 52, baseY, -18);
        buildDistrict(level, -18, baseY, 52);
        buildDistrict(level, -18, baseY, -92);

        // The ponds lie in the open ground between the district rows, clear of barracks and roads.
        buildPond(level, -88, baseY, -36, -78, -26, accent);
        buildPond(level, 78, baseY, 26, 88, 36, accent);
    }

    /**
     * Three stacked shells, 49, 35 and 21 blocks wide. The slabs run after the shells, so the
     * slabs at baseY+11 and baseY+21 replace the floor layer of the tier above, and each slab juts
     * past the wall below.
     */
    private static void buildCentralKeep(ServerLevel level, int baseY) {
        hollowBox(level, -24, baseY + 1, -24, 24, baseY + 10, 24, Blocks.f_50542_.m_49966_());
        hollowBox(level, -17, baseY + 11, -17, 17, baseY + 20, 17, Blocks.f_50333_.m_49966_());
        hollowBox(level, -10, baseY + 21, -10, 10, baseY + 31, 10, Blocks.f_50472_.m_49966_());

        fill(level, -28, baseY + 11, -28, 28, baseY + 11, 28, Blocks.f_50403_.m_49966_());
        fill(level, -21, baseY + 21, -21, 21, baseY + 21, 21, Blocks.f_50403_.m_49966_());
        fill(level, -13, baseY + 32, -13, 13, baseY + 32, 13, Blocks.f_50403_.m_49966_());

        // An 11-wide, 5-tall doorway cut through the one-block wall on the z = -24 face only.
        carveGate(level, -5, baseY + 1, -24, 5, baseY + 5, -24);
    }

    private static void buildCornerTower(ServerLevel level, int centerX, int baseY, int centerZ) {
        // A 15 × 15 shell, 15 tall, capped by a 19 × 19 roof that overhangs two blocks on every
        // side.
        hollowBox(level, centerX - 7, baseY + 1, centerZ - 7, centerX + 7, baseY + 15, centerZ + 7, Blocks.f_50472_.m_49966_());
        fill(level, centerX - 9, baseY + 16, centerZ - 9, centerX + 9, baseY + 16, centerZ + 9, Blocks.f_50403_.m_49966_());
    }

    /**
     * A 23 × 15 shell six tall, with a roof one block wider on each side and a 7-wide, 4-tall door
     * in its low-z wall.
     */
    private static void buildBarracks(ServerLevel level, int x, int baseY, int z) {
        hollowBox(level, x, baseY + 1, z, x + 22, baseY + 6, z + 14, Blocks.f_50542_.m_49966_());
        fill(level, x - 1, baseY + 7, z - 1, x + 23, baseY + 7, z + 15, Blocks.f_50403_.m_49966_());
        carveGate(level, x + 8, baseY + 1, z, x + 14, baseY + 4, z);
    }

    /**
     * Four barracks in a 2 × 2 grid. The x-road (z+18..z+22) runs in the gap between rows, which
     * end at z+14 and start at z+24. The z-road (x+25..x+29) runs between columns, which end at
     * x+22 and start at x+30.
     */
    private static void buildDistrict(ServerLevel level, int x, int baseY, int z) {
        buildBarracks(level, x, baseY, z);
        buildBarracks(level, x + 30, baseY, z);
        buildBarracks(level, x, baseY, z + 24);
        buildBarracks(level, x + 30, baseY, z + 24);
        fill(level, x - 4, baseY, z + 18, x + 56, baseY, z + 22, Blocks.f_50470_.m_49966_());
        fill(level, x + 25, baseY, z - 4, x + 29, baseY, z + 42, Blocks.f_50470_.m_49966_());
    }

    /**
     * The border is filled one block wider, then the inside is overwritten, leaving a one-block
     * ring; for -88..-78 that is an 11 × 11 pool in a 13 × 13 square.
     */
    private static void buildPond(ServerLevel level, int minX, int baseY, int minZ, int maxX, int maxZ, BlockState border) {
        fill(level, minX - 1, baseY, minZ - 1, maxX + 1, baseY, maxZ + 1, border);
        fill(level, minX, baseY, minZ, maxX, baseY, maxZ, Blocks.f_49990_.m_49966_());
    }

    private static void carveGate(ServerLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        fill(level, minX, minY, minZ, maxX, maxY, maxZ, Blocks.f_50016_.m_49966_());
    }

    /**
     * Only cells on an outer face are written; interior blocks keep whatever was there.
     */
    private static void hollowBox(ServerLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BlockState state) {
        int fromX = Math.min(minX, maxX);
        int toX = Math.max(minX, maxX);
        int fromY = Math.min(minY, maxY);
        int toY = Math.max(minY, maxY);
        int fromZ = Math.min(minZ, maxZ);
        int toZ = Math.max(minZ, maxZ);

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = fromX; x <= toX; x++) {
            for (int y = fromY; y <= toY; y++) {
                for (int z = fromZ; z <= toZ; z++) {
                    boolean edge = x == fromX
                            || x == toX
                            || y == fromY
                            || y == toY
                            || z == fromZ
                            || z == toZ;
                    if (edge) {
                        level.m_7731_(mutable.m_122178_(x, y, z), state, 2);
                    }
                }
            }
        }
    }

    /**
     * Bounds are inclusive on all axes, so a single value on an axis fills one layer, as the road
     * and roof calls use.
     */
    private static void fill(ServerLevel level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BlockState state) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = Math.min(minX, maxX); x <= Math.max(minX, maxX); x++) {
            for (int y = Math.min(minY, maxY); y <= Math.max(minY, maxY); y++) {
                for (int z = Math.min(minZ, maxZ); z <= Math.max(minZ, maxZ); z++) {
                    level.m_7731_(mutable.m_122178_(x, y, z), state, 2);
                }
            }
        }
    }
}
