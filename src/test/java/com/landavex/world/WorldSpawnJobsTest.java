/*
 * Checks where and how often the mod's mobs may appear. It covers placement rules per type and
 * dimension, rare-boss rolls and spacing, the daytime overworld population, the Soul Society
 * shinigami and distributor population, the Hollow invasion of Soul Society, and vanilla hostiles
 * kept out of the mod's dimensions. Placement rules are queried directly through SpawnPlacements
 * with a fixed Roll as the random source, so each outcome depends only on the rule and the bound
 * it asks for. Population tests tick the server and count mod mobs by registry namespace and by
 * horizontal distance from the player.
 */
package com.landavex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;
import com.landavex.entity.DistributorShinigamiEntity;
import com.landavex.entity.HollowEntity;
import com.landavex.entity.ShinigamiEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import standin.Host;

/** W1-W5: spawn rules, the three population handlers, and vanilla hostiles kept out of the mod's dimensions. */
class WorldSpawnJobsTest {
    private final Host host = Host.start();

    /** A random source that always rolls the same number and remembers the last bound asked for. */
    private static final class Roll implements RandomSource {
        /**
         * Returned for every bounded int draw, while the double and float draws always give 0.
         */
        private final int value;
        /**
         * Holds only the most recent bound, so a test reads it right after the check it cares
         * about.
         */
        private int bound;

        Roll(int value) {
            this.value = value;
        }

        @Override
        public double m_188500_() {
            return 0.0D;
        }

        @Override
        public float m_188501_() {
            return 0.0F;
        }

        @Override
        public int m_188503_(int bound) {
            this.bound = bound;
            return value;
        }
    }

    private static boolean allowed(EntityType<?> type, ServerLevel level, MobSpawnType spawnType, int x, int z, RandomSource random) {
        // The position is the top of the x, z column by the MOTION_BLOCKING_NO_LEAVES heightmap,
        // so each call checks a surface spot.
        return SpawnPlacements.m_217074_(type, level, spawnType, new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z), random);
    }

    private static List<Mob> modMobs(ServerLevel level) {
        // Collects mobs in a box 2000 by 500 by 2000 blocks around the origin whose type key has
        // the bleach_mod namespace; vanilla mobs are never counted.
        return level.m_6443_(Mob.class, new AABB(-1000, -100, -1000, 1000, 400, 1000),
            mob -> BuiltInRegistries.ENTITY_TYPE.getKey(mob.m_6095_()).m_135827_().equals("bleach_mod"));
    }

    private double distance(Entity entity) {
        // Horizontal only, with y left out: an entity 30 blocks east and 40 north is at 50
        // whatever its height.
        return Math.hypot(entity.m_20185_() - host.player().m_20185_(), entity.m_20189_() - host.player().m_20189_());
    }

    private ServerLevel toSoulSociety() {
        // Summons a Senkaimon, interacts with it, and returns whatever level the player is in
        // afterwards; the tests treat that level as Soul Society.
        host.summon("bleach_mod:senkaimon", 2.0D);
        host.run("interact bleach_mod:senkaimon");
        return host.player().m_284548_();
    }

    @Test
    void spawnRulesKeepEachTypeToItsPlaces() {
        ServerLevel overworld = host.server.m_129783_();
        ServerLevel ss = host.server.m_129880_(BleachDimensions.SOUL_SOCIETY);
        ServerLevel hm = host.server.m_129880_(BleachDimensions.HUECO_MUNDO);
        RandomSource random = new Roll(0);
        // Roll(0) is used for most checks so a rare roll does not decide them; Yamamoto in Soul
        // Society passes even with Roll(7).
        assertTrue(allowed(Bleach_mod.SHINIGAMI.get(), overworld, MobSpawnType.NATURAL, 5, 5, random));
        assertTrue(allowed(Bleach_mod.RUKIA.get(), ss, MobSpawnType.NATURAL, 5, 5, random));
        assertTrue(allowed(Bleach_mod.HOLLOW_BRUTE.get(), hm, MobSpawnType.NATURAL, 5, 5, random));
        assertFalse(allowed(Bleach_mod.HOLLOW.get(), ss, MobSpawnType.NATURAL, 5, 5, random));
        assertTrue(allowed(Bleach_mod.ULQUIORRA.get(), hm, MobSpawnType.NATURAL, 5, 5, random));
        assertFalse(allowed(Bleach_mod.ULQUIORRA.get(), ss, MobSpawnType.SPAWNER, 5, 5, random));
        assertTrue(allowed(Bleach_mod.YAMAMOTO.get(), ss, MobSpawnType.NATURAL, 5, 5, new Roll(7)));
        // No ground below: the standard mob check refuses.
        assertFalse(SpawnPlacements.m_217074_(Bleach_mod.SHINIGAMI.get(), overworld, MobSpawnType.NATURAL, new BlockPos(5, 100, 5), random));
        // On peaceful, Ichigo is refused in the overworld.
        host.server.setDifficulty(Difficulty.PEACEFUL);
        assertFalse(allowed(Bleach_mod.ICHIGO.get(), overworld, MobSpawnType.NATURAL, 5, 5, random));
    }

    @Test
    void rareBossesRollAndKeepTheirSpacing() {
        ServerLevel overworld = host.server.m_129783_();
        ServerLevel hm = host.server.m_129880_(BleachDimensions.HUECO_MUNDO);
        Roll hit = new Roll(0);
        // The recorded bound exposes each roll: Ulquiorra asks for 18 in the overworld and 5 in
        // Hueco Mundo, and Yamamoto asks for 16 in the overworld. A roll of 1 fails natural
        // spawns, while a spawn egg passes it.
        assertTrue(allowed(Bleach_mod.ULQUIORRA.get(), overworld, MobSpawnType.NATURAL, 5, 5, hit));
        assertEquals(18, hit.bound);
        assertTrue(allowed(Bleach_mod.ULQUIORRA.get(), hm, MobSpawnType.NATURAL, 5, 5, hit));
        assertEquals(5, hit.bound);
        assertFalse(allowed(Bleach_mod.ULQUIORRA.get(), overworld, MobSpawnType.NATURAL, 5, 5, new Roll(1)));
        assertTrue(allowed(Bleach_mod.ULQUIORRA.get(), overworld, MobSpawnType.SPAWN_EGG, 5, 5, new Roll(1)));
        assertFalse(allowed(Bleach_mod.YAMAMOTO.get(), overworld, MobSpawnType.NATURAL, 5, 5, new Roll(1)));
        assertTrue(allowed(Bleach_mod.YAMAMOTO.get(), overworld, MobSpawnType.NATURAL, 5, 5, hit));
        assertEquals(16, hit.bound);

        // With both bosses already present near the player, new ones are refused inside a spacing
        // distance even from spawn eggs. Ulquiorra is refused at (150,150) and allowed at (170,0).
        // Yamamoto is refused at (250,0) and allowed at (260,0).
        host.summon("bleach_mod:ulquiorra", 2.0D);
        host.summon("bleach_mod:yamamoto", 2.0D);
        assertFalse(allowed(Bleach_mod.ULQUIORRA.get(), overworld, MobSpawnType.SPAWN_EGG, 150, 150, hit));
        assertTrue(allowed(Bleach_mod.ULQUIORRA.get(), overworld, MobSpawnType.SPAWN_EGG, 170, 0, hit));
        assertFalse(allowed(Bleach_mod.YAMAMOTO.get(), overworld, MobSpawnType.SPAWN_EGG, 250, 0, hit));
        assertTrue(allowed(Bleach_mod.YAMAMOTO.get(), overworld, MobSpawnType.SPAWN_EGG, 260, 0, hit));
    }

    @Test
    void daytimeOverworldGetsAModMobNearThePlayer() {
        ServerLevel overworld = host.server.m_129783_();
        // Up to 201 ticks for the first mod mob. Exactly one must exist then, 27.3 to 56.7 blocks
        // away horizontally, at the player's own y.
        for (int tick = 0; tick <= 200 && modMobs(overworld).isEmpty(); tick++) {
            host.tick(1);
        }
        List<Mob> mobs = modMobs(overworld);
        assertEquals(1, mobs.size());
        double distance = distance(mobs.get(0));
        assertTrue(distance >= 27.3D && distance <= 56.7D, "distance " + distance);
        assertEquals(host.player().m_20186_(), mobs.get(0).m_20186_());
    }

    @Test
    void daytimePopulationStopsOnPeacefulAndAtTenModMobs() {
        ServerLevel overworld = host.server.m_129783_();
        host.server.setDifficulty(Difficulty.PEACEFUL);
        // On peaceful, 201 ticks bring no mod mob.
        host.tick(201);
        assertTrue(modMobs(overworld).isEmpty());

        host.server.setDifficulty(Difficulty.EASY);
        // Back on easy, ten wandering souls already present keep the count at exactly ten through
        // 200 ticks, so no further mob is added at ten.
        for (int i = 0; i < 10; i++) {
            host.summon("bleach_mod:wandering_soul", 3.0D + i);
        }
        host.tick(200);
        assertEquals(10, modMobs(overworld).size());
    }

    @Test
    void soulSocietyGetsShinigamiNearThePlayer() {
        ServerLevel ss = toSoulSociety();
        Mob shinigami = null;
        // Up to 8 * 400 ticks for the first ShinigamiEntity, which must stand 27.3 to 48.7 blocks
        // away horizontally.
        for (int tick = 0; tick <= 8 * 400 && shinigami == null; tick++) {
            host.tick(1);
            shinigami = modMobs(ss).stream().filter(ShinigamiEntity.class::isInstance).findFirst().orElse(null);
        }
        assertNotNull(shinigami);
        double distance = distance(shinigami);
        assertTrue(distance >= 27.3D && distance <= 48.7D, "distance " + distance);
    }

    @Test
    void soulSocietyPopulationStopsAtEightFightersButNotForDistributors() {
        ServerLevel ss = toSoulSociety();
        // Without AI the eight stay within the 96 blocks the cap counts.
        for (int i = 0; i < 8; i++) {
            ((Mob) host.summon("bleach_mod:shinigami", 2.0D + i)).m_21557_(true);
        }
        List<Mob> distributors = List.of();
        // Every tick re-checks that fighters, meaning mod mobs other than hollows and
        // distributors, number at most 8. Up to 50 * 400 ticks are allowed for a distributor, and
        // exactly one must exist at the end.
        for (int tick = 0; tick < 50 * 400 && distributors.isEmpty(); tick++) {
            host.tick(1);
            distributors = modMobs(ss).stream().filter(DistributorShinigamiEntity.class::isInstance).toList();
            assertTrue(modMobs(ss).stream().filter(m -> !(m instanceof HollowEntity || m instanceof DistributorShinigamiEntity)).count() <= 8);
        }
        assertEquals(1, distributors.size());
    }

    @Test
    void hollowInvasionOfSoulSocietyWarnsInChat() {
        ServerLevel ss = toSoulSociety();
        // Each tick's lines are scanned for the invasion warning. When it appears, at least one
        // hollow must stand 17.3 to 28.7 blocks away horizontally, and the test ends there. The 60
        // * 1200 tick bound lines up with the "60 checks" in the failure.
        for (int tick = 0; tick < 60 * 1200; tick++) {
            if (host.run("tick").contains("A Hollow invasion has entered Soul Society!")) {
                assertTrue(modMobs(ss).stream().filter(HollowEntity.class::isInstance)
                    .anyMatch(m -> distance(m) >= 17.3D && distance(m) <= 28.7D));
                return;
            }
        }
        throw new AssertionError("no invasion in 60 checks");
    }

    @Test
    void vanillaHostilesAreCancelledInTheModDimensions() {
        // A wither skeleton summon succeeds in the overworld, so the later nulls come from the
        // dimension and not from the command.
        assertNotNull(host.summon("minecraft:wither_skeleton", 3.0D));
        ServerLevel ss = toSoulSociety();
        assertNull(host.summon("minecraft:wither_skeleton", 3.0D));
        assertNotNull(host.summon("bleach_mod:hollow", 3.0D));
        // Beyond the null return, the box around the arrival point holds no wither skeleton, while
        // a mod hollow still appears.
        assertTrue(ss.m_6443_(WitherSkeleton.class, new AABB(-50, 0, -90, 50, 50, 10), m -> true).isEmpty());
        host.summon("bleach_mod:garganta", 2.0D);
        host.run("interact bleach_mod:garganta");
        // After passing through a Garganta, the wither skeleton summon is refused again.
        assertNull(host.summon("minecraft:wither_skeleton", 3.0D));
    }
}
