/*
 * Covers hollow mobs in the hosted world: devouring wandering souls and evolving through Gillian,
 * Adjuchas and Vasto Lorde, keeping the soul count through save and load, the natural spawn rule,
 * targeting, the Gillian's attack rhythm and the wandering soul's reactions. The devour helper
 * kills souls with damage from a given hollow and, when that hollow is removed on evolving, finds
 * its live successor at the very same position. Tests observe the world only through the host, the
 * player's race handler and an all lookup that keeps living entities.
 */
package com.landavex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;
import com.landavex.player.PlayerRaceHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import standin.Host;

/** E1-E3: hollow mobs devouring souls and evolving, the Gillian's melee, wandering souls. */
class HollowMobsTest {
    private final Host host = Host.start();

    @Test
    void stalkerDevouringTenWanderingSoulsBecomesGillianAtFullHealth() {
        awayFromOverworldPopulation();
        // Ten souls stand 4 to 13 blocks out; the stalker has up to 2400 ticks to eat them all.
        HollowEntity stalker = (HollowEntity) host.summon("bleach_mod:hollow_stalker", 3.0D);
        List<LivingEntity> souls = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            souls.add((LivingEntity) host.summon("bleach_mod:wandering_soul", 4.0D + i));
        }
        Vec3 last = stalker.m_20182_();
        for (int t = 0; t < 2400 && !stalker.m_213877_(); t++) {
            // Recorded before each tick, so when the loop stops on removal last holds the
            // stalker's final position.
            last = stalker.m_20182_();
            host.tick(1);
        }
        assertTrue(souls.stream().noneMatch(LivingEntity::m_6084_));
        Vec3 at = last;
        // The Gillian must appear within a squared distance of 1.0 of that final position.
        GillianEntity gillian = all(GillianEntity.class).stream().filter(g -> g.m_20182_().m_82557_(at) < 1.0D).findFirst().orElseThrow();
        assertEquals(220.0F, gillian.m_21223_());
        // 220 is its maximum, so it evolves at full health.
        assertEquals(gillian.m_21233_(), gillian.m_21223_());
    }

    @Test
    void onlySoulsKilledByHollowsCountAndEachTierEvolvesOnce() {
        HollowEntity gillian = (HollowEntity) host.summon("bleach_mod:gillian", 6.0D);
        for (int i = 0; i < 10; i++) {
            LivingEntity soul = (LivingEntity) host.summon("bleach_mod:wandering_soul", 2.0D);
            // Killed by the player, not a hollow, so none of these ten count toward the nearby
            // Gillian's evolution.
            soul.m_6469_(host.player().m_269291_().m_269075_(host.player()), 100.0F);
            assertFalse(soul.m_6084_());
        }
        // Ten player kills leave the Gillian in place.
        assertFalse(gillian.m_213877_());
        HollowEntity adjuchas = devour(gillian, 10);
        assertSame(Bleach_mod.ADJUCHAS.get(), adjuchas.m_6095_());
        assertEquals(320.0F, adjuchas.m_21223_());
        HollowEntity vastoLorde = devour(adjuchas, 10);
        assertSame(Bleach_mod.VASTO_LORDE.get(), vastoLorde.m_6095_());
        // A Vasto Lorde devouring ten more stays the same entity, as the last tier.
        assertSame(vastoLorde, devour(vastoLorde, 10));

        // Despawn protection: far from every player the evolved hollow stays, a plain one goes.
        HollowEntity plain = (HollowEntity) host.summon("bleach_mod:hollow", 2.0D);
        // Both are moved about 300 blocks from the player, and only the unevolved hollow is
        // removed after one tick.
        plain.m_6034_(300.0D, plain.m_20186_(), 300.0D);
        vastoLorde.m_6034_(300.0D, vastoLorde.m_20186_(), 304.0D);
        host.tick(1);
        assertTrue(plain.m_213877_());
        assertFalse(vastoLorde.m_213877_());

        // The count survives saving: a hollow saved with 9 souls evolves on the next one.
        HollowEntity saved = devour((HollowEntity) host.summon("bleach_mod:hollow", 3.0D), 9);
        HollowEntity loaded = (HollowEntity) host.summon("bleach_mod:hollow_brute", 3.0D);
        // The data is loaded into a different hollow kind, so the nine-soul count comes from the
        // saved data.
        loaded.load(saved.saveWithoutId(new CompoundTag()));
        // Discarded so devour's lookup by position finds only the loaded hollow.
        saved.m_146870_();
        assertSame(Bleach_mod.GILLIAN.get(), devour(loaded, 1).m_6095_());
    }

    @Test
    void hollowSpawnRuleNeedsGroundDifficultyAndNoSoulSociety() {
        ServerLevel overworld = host.server.m_129783_();
        ServerLevel soulSociety = host.server.m_129880_(BleachDimensions.SOUL_SOCIETY);
        BlockPos pos = new BlockPos(40, 100, 40);
        // With no block below pos the rule refuses.
        assertFalse(canSpawn(overworld, pos));
        // The same block goes under pos in both dimensions, so only the dimension differs between
        // the next two checks.
        overworld.m_46597_(pos.m_7495_(), Blocks.f_50752_.m_49966_());
        soulSociety.m_46597_(pos.m_7495_(), Blocks.f_50752_.m_49966_());
        assertTrue(canSpawn(overworld, pos));
        assertFalse(canSpawn(soulSociety, pos));
        // Peaceful difficulty blocks the spawn even on solid ground.
        host.server.setDifficulty(Difficulty.PEACEFUL);
        assertFalse(canSpawn(overworld, pos));
    }

    @Test
    void hollowsHuntSpiritualPlayersButNotHumans() {
        awayFromOverworldPopulation();
        HollowEntity hollow = (HollowEntity) host.summon("bleach_mod:hollow", 4.0D);
        // 60 ticks with a human player in range and no target chosen.
        host.tick(60);
        assertNull(hollow.m_5448_());
        host.run("/bleachrace hollow");
        for (int t = 0; t < 200 && hollow.m_5448_() == null; t++) {
            host.tick(1);
        }
        // Once the player is a hollow, a target must be chosen within 200 ticks and it must be the
        // player.
        assertSame(host.player(), hollow.m_5448_());
    }

    @Test
    void gillianHitsItsTargetOnceEveryFiftyTicks() {
        awayFromOverworldPopulation();
        host.run("/bleachrace hollow");
        // An effect at amplifier 3 for 400 ticks on the player, longer than the 300 ticks watched.
        host.player().m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 3, false, false, false));
        host.summon("bleach_mod:gillian", 4.0D);
        List<Integer> hits = new ArrayList<>();
        float health = host.player().m_21223_();
        for (int t = 0; t < 300; t++) {
            host.tick(1);
            // Each tick whose health is lower than the tick before counts as one hit.
            if (host.player().m_21223_() < health) {
                hits.add(t);
            }
            health = host.player().m_21223_();
        }
        assertTrue(hits.size() >= 3, "hits at " + hits);
        for (int i = 1; i < hits.size(); i++) {
            // Every gap between hits must be exactly 50 ticks, so neither a missed nor a doubled
            // hit passes.
            assertEquals(50, hits.get(i) - hits.get(i - 1), "hits at " + hits);
        }
    }

    @Test
    void shinigamiRightClickingWanderingSoulGainsKonsoXpAndSoulVanishes() {
        host.run("/bleachrace shinigami");
        int xp = PlayerRaceHandler.getSkillXp(host.player());
        WanderingSoulEntity soul = (WanderingSoulEntity) host.summon("bleach_mod:wandering_soul", 2.0D);
        host.run("interact bleach_mod:wandering_soul");
        // Exactly 5 skill XP per soul, and the soul is removed.
        assertEquals(xp + 5, PlayerRaceHandler.getSkillXp(host.player()));
        assertTrue(soul.m_213877_());
    }

    @Test
    void wanderingSoulIgnoresNonShinigamiAndPanicsWhenHit() {
        host.server.setDifficulty(Difficulty.PEACEFUL);
        WanderingSoulEntity soul = (WanderingSoulEntity) host.summon("bleach_mod:wandering_soul", 2.0D);
        // Interacting as a human and then as a hollow gives no XP and leaves the soul in place.
        host.run("interact bleach_mod:wandering_soul");
        host.run("/bleachrace hollow");
        host.run("interact bleach_mod:wandering_soul");
        assertFalse(soul.m_213877_());
        assertEquals(0, PlayerRaceHandler.getSkillXp(host.player()));
        host.player().attack(soul);
        double path = 0.0D;
        for (int t = 0; t < 40; t++) {
            Vec3 before = soul.m_20182_();
            host.tick(1);
            // Sums the distance the soul covers each tick, so running around counts and not only
            // net displacement.
            path += soul.m_20182_().m_82546_(before).m_165924_();
        }
        // Over 40 ticks it must cover more than 6 blocks.
        assertTrue(path > 6.0D, "ran " + path);
    }

    /** Hueco Mundo has flat ground and no periodic population whose mobs would join the fight. */
    private void awayFromOverworldPopulation() {
        host.player().m_8999_(host.server.m_129880_(BleachDimensions.HUECO_MUNDO), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
    }

    /** Kills `count` wandering souls by the hollow's attacks; returns what the hollow is afterwards. */
    private HollowEntity devour(HollowEntity hollow, int count) {
        HollowEntity current = hollow;
        for (int i = 0; i < count; i++) {
            HollowEntity attacker = current;
            LivingEntity soul = (LivingEntity) host.summon("bleach_mod:wandering_soul", 2.0D);
            // Damage credited to the current hollow, 100 points so each soul dies.
            soul.m_6469_(current.m_269291_().m_269333_(current), 100.0F);
            // Removed means it evolved; its successor is found at exactly the same coordinates, or
            // orElseThrow fails the test.
            if (current.m_213877_()) {
                current = all(HollowEntity.class).stream().filter(h -> h.m_20182_().equals(attacker.m_20182_()) && !h.m_213877_())
                    .findFirst().orElseThrow();
            }
        }
        return current;
    }

    private boolean canSpawn(ServerLevel level, BlockPos pos) {
        // Checks the hollow stalker's placement rule as a natural spawn, using the level's own
        // random source.
        return SpawnPlacements.m_217074_(Bleach_mod.HOLLOW_STALKER.get(), level, MobSpawnType.NATURAL, pos, level.f_46441_);
    }

    private <T extends LivingEntity> List<T> all(Class<T> type) {
        // Unlike the other test classes' lookups, this keeps only living entities.
        return host.player().m_9236_().m_6443_(type, new AABB(-500, -100, -500, 500, 400, 500), e -> e.m_6084_());
    }
}
