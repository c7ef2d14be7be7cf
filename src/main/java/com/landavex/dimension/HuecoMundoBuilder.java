/*
 * Builds the Hueco Mundo spawn area: low sandstone dunes capped with calcite inside a circle
 * around the origin, then eight small trees whose trunk and branches are f_50009_ blocks. Each
 * stage places a marker block at MARKER or TREE_MARKER when it finishes and checks that marker
 * before running, so repeated calls skip finished stages. Calls for any other dimension return at
 * once.
 */
package com.landavex.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class HuecoMundoBuilder {
    private static final BlockPos MARKER = new BlockPos(0, 48, 0);
    private static final BlockPos TREE_MARKER = new BlockPos(0, 49, 0);
    private static final int RADIUS = 64;
    private static final int RADIUS_SQUARED = RADIUS * RADIUS;
    private static final int BASE_Y = 63;

    private HuecoMundoBuilder() {
    }

    public static void ensureSpawnGenerated(ServerLevel level) {
        if (!level.m_46472_().equals(BleachDimensions.HUECO_MUNDO)) {
            return;
        }

        if (!level.m_8055_(MARKER).m_60713_(Blocks.f_50752_)) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            BlockState sandstone = Blocks.f_50471_.m_49966_();
            BlockState calcite = Blocks.f_152497_.m_49966_();

            for (int x = -RADIUS; x <= RADIUS; x++) {
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    int distanceSquared = x * x + z * z;
                    // Only columns strictly inside the circle are touched; (64, 0) gives 4096,
                    // which is not below RADIUS_SQUARED, so it is skipped.
                    if (distanceSquared >= RADIUS_SQUARED) {
                        continue;
                    }

                    double distance = Math.sqrt(distanceSquared);
                    // Falls linearly from 1 at the origin to 0 at the rim, which flattens the
                    // dunes toward the edge.
                    double edgeFade = Math.max(0.0, 1.0 - distance / RADIUS);
                    // The three waves sum to at most 3, so a dune is at most floor(3 * 1.35) = 4
                    // blocks high. At the origin the sum is 1, which gives floor(1.35) = 1.
                    int duneHeight = (int) Math.floor(Math.max(0.0,
                            (Math.sin(x * 0.115) + Math.cos(z * 0.09) + Math.sin((x + z) * 0.055)) * 1.35 * edgeFade));

                    // Columns without a positive height get no blocks, so whatever is already
                    // there stays.
                    if (duneHeight <= 0) {
                        continue;
                    }

                    int surfaceY = BASE_Y + duneHeight;
                    // Sandstone fills from y 64 up to one below surfaceY, and calcite caps
                    // surfaceY; with duneHeight 1 the loop is empty and only calcite goes in at y
                    // 64.
                    for (int y = BASE_Y + 1; y < surfaceY; y++) {
                        level.m_7731_(cursor.m_122178_(x, y, z), sandstone, 2);
                    }
                    level.m_7731_(cursor.m_122178_(x, surfaceY, z), calcite, 2);
                }
            }

            // Placed only after every column is written, so the dune stage is marked done only
            // once it has run to the end.
            level.m_7731_(MARKER, Blocks.f_50752_.m_49966_(), 2);
        }

        if (!level.m_8055_(TREE_MARKER).m_60713_(Blocks.f_50080_)) {
            // Every offset lies inside the 64-block radius. Trunk heights cycle 5, 6, 7 through i
            // % 3, and the branch axis alternates between X and Z.
            int[][] trees = {{-42, -19}, {-31, 35}, {-18, -46}, {21, -39}, {37, -23}, {43, 29}, {17, 47}, {-46, 18}};
            for (int i = 0; i < trees.length; i++) {
                buildDryTree(level, trees[i][0], trees[i][1], 5 + (i % 3), i % 2 == 0);
            }
            level.m_7731_(TREE_MARKER, Blocks.f_50080_.m_49966_(), 2);
        }
    }

    private static void buildDryTree(ServerLevel level, int x, int z, int height, boolean branchAlongX) {
        // One below the heightmap position, so the trunk's first block lands on that position and
        // the trunk rises height blocks.
        int groundY = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z)).m_123342_() - 1;
        for (int y = 1; y <= height; y++) {
            level.m_7731_(new BlockPos(x, groundY + y, z), Blocks.f_50009_.m_49966_(), 2);
        }

        Direction.Axis axis = branchAlongX ? Direction.Axis.X : Direction.Axis.Z;
        // Two blocks on each side along the chosen axis, one below the trunk top, with the axis
        // property matching. For example, groundY 64 with height 5 gives a trunk from y 65 to 69
        // and branches at y 68.
        for (int direction : new int[]{-1, 1}) {
            for (int length = 1; length <= 2; length++) {
                int branchX = x + (branchAlongX ? direction * length : 0);
                int branchZ = z + (branchAlongX ? 0 : direction * length);
                level.m_7731_(new BlockPos(branchX, groundY + height - 1, branchZ),
                        Blocks.f_50009_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis),
                        2);
            }
        }
    }
}
