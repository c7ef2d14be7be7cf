/*
 * Adds mod mobs to the overworld on a fixed cadence. Each gated tick picks one player and counts
 * "bleach_mod" mobs near them. If the count is below the cap, it tries up to ten positions on a
 * ring around that player for one type chosen by a weighted roll. At most one mob is added per
 * check.
 */
package com.landavex.world;

import com.landavex.Bleach_mod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class OverworldDaytimePopulationHandler {
    /**
     * Checks run only on ticks where m_46467_ is a multiple of this, such as 0, 200 and 400.
     */
    private static final int CHECK_INTERVAL_TICKS = 200;
    /**
     * Compared with all mobs whose type is in the "bleach_mod" namespace inside the counting box,
     * including ones not added by this handler.
     */
    private static final int LOCAL_POPULATION_CAP = 10;
    private static final double COUNTING_RADIUS = 96.0D;

    private OverworldDaytimePopulationHandler() {
    }

    // Periodically tries to spawn one mod mob near a random player during overworld daytime.
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Proceeds only in the END phase, on a ServerLevel of dimension Level.f_46428_, while
        // m_46461_ is true, off peaceful, and on an interval tick.
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || !level.m_46472_().equals(Level.f_46428_)
                || !level.m_46461_()
                || level.m_46791_() == Difficulty.PEACEFUL
                || level.m_46467_() % CHECK_INTERVAL_TICKS != 0L) {
            return;
        }

        // Players for whom m_5833_ is true are dropped before the random pick, and the list may
        // end up empty.
        List<ServerPlayer> players = level.m_6907_().stream().filter(player -> !player.m_5833_()).toList();
        if (players.isEmpty()) {
            return;
        }

        ServerPlayer player = players.get(level.f_46441_.m_188503_(players.size()));
        // The counting box is the player's m_20191_ widened by COUNTING_RADIUS through m_82400_.
        AABB populationArea = player.m_20191_().m_82400_(COUNTING_RADIUS);
        int localPopulation = level.m_6443_(Mob.class, populationArea, OverworldDaytimePopulationHandler::isBleachMob).size();
        if (localPopulation >= LOCAL_POPULATION_CAP) {
            return;
        }

        // The type is rolled once, so all ten attempts try the same entity type.
        EntityType<? extends Mob> type = chooseType(level);
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // Distance is 28 plus 28 times the draw; a draw of 0.5 puts the column 42 blocks from
            // the player at the chosen angle.
            double distance = 28.0D + level.f_46441_.m_188500_() * 28.0D;
            // The player's m_20186_ only fills Y for the column; the heightmap lookup below
            // replaces the height.
            BlockPos column = BlockPos.m_274561_(
                    player.m_20185_() + Math.cos(angle) * distance,
                    player.m_20186_(),
                    player.m_20189_() + Math.sin(angle) * distance
            );
            if (!level.m_46805_(column)) {
                continue;
            }

            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            // A surface that fails SpawnPlacements.m_217074_ for this type under NATURAL uses up
            // one attempt.
            if (!SpawnPlacements.m_217074_(type, level, MobSpawnType.NATURAL, surface, level.f_46441_)) {
                continue;
            }

            Mob mob = type.m_20615_(level);
            // A null from m_20615_ ends the whole check instead of retrying, since later attempts
            // would use the same type.
            if (mob == null) {
                return;
            }
            // Centres the mob on the block with +0.5 on X and Z and gives it a yaw of the float
            // draw times 360.
            mob.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            if (!level.m_45786_(mob)) {
                continue;
            }
            // m_6518_ runs with the difficulty from m_6436_ at the surface before m_7967_ adds the
            // mob.
            mob.m_6518_(level, level.m_6436_(surface), MobSpawnType.NATURAL, null, null);
            level.m_7967_(mob);
            // The first added mob ends the check.
            return;
        }
    }

    /**
     * Tracing the roll: below 60 gives HOLLOW, 60 to 79 HOLLOW_STALKER, 80 to 91 HOLLOW_BRUTE, 92
     * to 115 SHINIGAMI, 116 to 119 GILLIAN, 120 to 121 ADJUCHAS, 122 to 123 RUKIA, 124 to 155
     * WANDERING_SOUL, 156 ICHIGO, 157 VASTO_LORDE, 158 ULQUIORRA, anything else YAMAMOTO; a roll
     * of 100 fails the first three tests and returns SHINIGAMI.
     */
    private static EntityType<? extends Mob> chooseType(ServerLevel level) {
        int roll = level.f_46441_.m_188503_(160);
        if (roll < 60) {
            return Bleach_mod.HOLLOW.get();
        }
        if (roll < 80) {
            return Bleach_mod.HOLLOW_STALKER.get();
        }
        if (roll < 92) {
            return Bleach_mod.HOLLOW_BRUTE.get();
        }
        if (roll < 116) {
            return Bleach_mod.SHINIGAMI.get();
        }
        if (roll < 120) {
            return Bleach_mod.GILLIAN.get();
        }
        if (roll < 122) {
            return Bleach_mod.ADJUCHAS.get();
        }
        if (roll < 124) {
            return Bleach_mod.RUKIA.get();
        }
        if (roll < 156) {
            return Bleach_mod.WANDERING_SOUL.get();
        }
        if (roll == 156) {
            return Bleach_mod.ICHIGO.get();
        }
        if (roll == 157) {
            return Bleach_mod.VASTO_LORDE.get();
        }
        if (roll == 158) {
            return Bleach_mod.ULQUIORRA.get();
        }
        return Bleach_mod.YAMAMOTO.get();
    }

    /**
     * Filter for the population count; a type with no registry key counts as not a mod mob.
     */
    private static boolean isBleachMob(Mob mob) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        return id != null && "bleach_mod".equals(id.m_135827_());
    }
}
