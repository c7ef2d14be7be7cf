/*
 * Moves server players between the Overworld and the custom Soul Society and Hueco Mundo
 * dimensions. Each public entry point resolves the target level from the server and runs that
 * dimension's builder when entering a custom dimension. It then either carves a fixed 5x5 arrival
 * pad or searches near the player's X and Z for a standable Overworld surface. Finally it hands
 * the chosen position to teleportSafely. Because the pad is carved after generation, its floor and
 * air replace any generated blocks at the arrival spot.
 */
package com.landavex.dimension;

import com.landavex.Bleach_mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class BleachDimensions {
    public static final ResourceKey<Level> SOUL_SOCIETY = ResourceKey.m_135785_(Registries.f_256858_,
            Bleach_mod.id("soul_society"));
    public static final ResourceKey<Level> HUECO_MUNDO = ResourceKey.m_135785_(Registries.f_256858_,
            Bleach_mod.id("hueco_mundo"));
    /**
     * The pad's floor goes one block lower at y 8, and air fills y 9 to 11 above it.
     */
    private static final BlockPos SOUL_SOCIETY_ARRIVAL = new BlockPos(0, 9, -40);
    /**
     * The calcite floor lands at y 64, one above HuecoMundoBuilder's BASE_Y of 63, which is where
     * its dune caps begin.
     */
    private static final BlockPos HUECO_MUNDO_ARRIVAL = new BlockPos(0, 65, 0);

    private BleachDimensions() {
    }

    // Teleports through a Senkaimon. If currently in Soul Society, brings back to the Overworld surface
    public static void teleportThroughSenkaimon(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        // Any level other than Soul Society, Hueco Mundo included, sends the player to Soul
        // Society; only Soul Society sends the player back to the Overworld.
        ResourceKey<Level> targetKey = player.m_9236_().m_46472_().equals(SOUL_SOCIETY) ? Level.f_46428_ : SOUL_SOCIETY;
        ServerLevel targetLevel = server.m_129880_(targetKey);
        if (targetLevel == null) {
            player.m_5661_(Component.m_237113_("Soul Society dimension is not loaded"), true);
            return;
        }

        if (targetKey.equals(SOUL_SOCIETY)) {
            SoulSocietyStructureBuilder.ensureGenerated(targetLevel);
        }

        // Arrivals in Soul Society always use the fixed pad, while a return to the Overworld keeps
        // the player's current X and Z and looks for a surface there.
        BlockPos targetPos = targetKey.equals(SOUL_SOCIETY)
                ? prepareArrivalArea(targetLevel, SOUL_SOCIETY_ARRIVAL, Blocks.f_50470_.m_49966_())
                : findSurfacePosition(targetLevel, player.m_20185_(), player.m_20189_());
        teleportSafely(player, targetLevel, targetPos);
    }

    // Teleports through a Garganta. If currently in Hueco Mundo, brings back to the Overworld surface
    public static void teleportThroughGarganta(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        // The same toggle keyed on Hueco Mundo: from any other level, Soul Society included, the
        // player goes to Hueco Mundo.
        boolean leavingHuecoMundo = player.m_9236_().m_46472_().equals(HUECO_MUNDO);
        ResourceKey<Level> targetKey = leavingHuecoMundo ? Level.f_46428_ : HUECO_MUNDO;
        ServerLevel targetLevel = server.m_129880_(targetKey);
        if (targetLevel == null) {
            player.m_5661_(Component.m_237113_("Hueco Mundo dimension is not loaded"), true);
            return;
        }

        BlockPos targetPos;
        if (leavingHuecoMundo) {
            targetPos = findSurfacePosition(targetLevel, player.m_20185_(), player.m_20189_());
        } else {
            // The dunes and trees are generated first, so the calcite pad and its air replace any
            // dune blocks within two blocks of the origin.
            HuecoMundoBuilder.ensureSpawnGenerated(targetLevel);
            targetPos = prepareArrivalArea(targetLevel, HUECO_MUNDO_ARRIVAL, Blocks.f_152497_.m_49966_());
        }
        teleportSafely(player, targetLevel, targetPos);
    }

    // Teleports soul — For Konso
    public static void teleportSoulToSociety(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        ServerLevel targetLevel = server.m_129880_(SOUL_SOCIETY);
        if (targetLevel == null) {
            return;
        }

        // Unlike the Senkaimon path, this always targets Soul Society, returns silently if the
        // level is missing, and ends with a message sent with false as the second argument.
        SoulSocietyStructureBuilder.ensureGenerated(targetLevel);
        BlockPos targetPos = prepareArrivalArea(targetLevel, SOUL_SOCIETY_ARRIVAL, Blocks.f_50470_.m_49966_());
        teleportSafely(player, targetLevel, targetPos);
        player.m_5661_(Component.m_237113_("A Shinigami performed Konso and guided you to Soul Society."), false);
    }

    /**
     * Tries the heightmap position of the player's own column first, then square rings of radius 1
     * to 8 around it. If neither works, it takes the heightmap position at m_220360_ without
     * checking it.
     */
    private static BlockPos findSurfacePosition(ServerLevel level, double x, double z) {
        BlockPos column = BlockPos.m_274561_(x, 0.0, z);
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
        if (isSafeStandingPosition(level, surface)) {
            return surface;
        }

        for (int radius = 1; radius <= 8; radius++) {
            for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                for (int offsetZ = -radius; offsetZ <= radius; offsetZ++) {
                    // Skips interior cells so each radius visits only its ring: radius 1 checks 8
                    // columns, radius 2 checks 16, and 288 columns at most over all eight rings.
                    if (Math.abs(offsetX) != radius && Math.abs(offsetZ) != radius) {
                        continue;
                    }

                    BlockPos nearbyColumn = column.m_7918_(offsetX, 0, offsetZ);
                    BlockPos nearbySurface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nearbyColumn);
                    if (isSafeStandingPosition(level, nearbySurface)) {
                        return nearbySurface;
                    }
                }
            }
        }

        // Reached only when no ring column passes isSafeStandingPosition; this spot is returned
        // unchecked.
        BlockPos spawnColumn = level.m_220360_();
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnColumn);
    }

    private static boolean isSafeStandingPosition(ServerLevel level, BlockPos position) {
        // Rejects positions at or below m_141937_ and those whose head block would reach
        // m_151558_; with an upper bound of 256, y 255 fails because 256 >= 256.
        if (position.m_123342_() <= level.m_141937_() || position.m_123342_() + 1 >= level.m_151558_()) {
            return false;
        }

        BlockState floor = level.m_8055_(position.m_7495_());
        BlockState feet = level.m_8055_(position);
        BlockState head = level.m_8055_(position.m_7494_());
        // The block below must fail the m_83281_ test on its m_60812_ shape, while the feet and
        // head blocks must pass it. All three must also pass m_76178_ on their m_60819_ value.
        return !floor.m_60812_(level, position.m_7495_()).m_83281_()
                && floor.m_60819_().m_76178_()
                && feet.m_60812_(level, position).m_83281_()
                && feet.m_60819_().m_76178_()
                && head.m_60812_(level, position.m_7494_()).m_83281_()
                && head.m_60819_().m_76178_();
    }

    /**
     * Writes 25 floor blocks in a 5x5 square one below the standing position and 75 air blocks at
     * heights 0 to 2 above that square, all with flag 3. It returns the position unchanged.
     */
    private static BlockPos prepareArrivalArea(ServerLevel level, BlockPos standingPosition, net.minecraft.world.level.block.state.BlockState floor) {
        for (int offsetX = -2; offsetX <= 2; offsetX++) {
            for (int offsetZ = -2; offsetZ <= 2; offsetZ++) {
                BlockPos floorPosition = standingPosition.m_7918_(offsetX, -1, offsetZ);
                level.m_7731_(floorPosition, floor, 3);
                for (int height = 0; height <= 2; height++) {
                    level.m_7731_(standingPosition.m_7918_(offsetX, height, offsetZ), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        return standingPosition;
    }

    private static void teleportSafely(ServerPlayer player, ServerLevel targetLevel, BlockPos targetPos) {
        // Adds 0.5 to X and Z to centre the player in the block, so a target of (10, 70, -3)
        // places the player at (10.5, 70, -2.5). It passes the player's own m_146908_ and
        // m_146909_ values.
        player.m_8999_(targetLevel, targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        // After the move, zeroes the m_20334_ vector, resets f_19789_ and passes true to m_6853_.
        player.m_20334_(0.0, 0.0, 0.0);
        player.f_19789_ = 0.0F;
        player.m_6853_(true);
    }
}
