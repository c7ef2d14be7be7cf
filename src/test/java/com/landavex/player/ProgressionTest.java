/*
 * Checks the rules for level, XP, reiatsu, skill selection, hollow evolution and the Hogyoku by
 * driving the host with commands, key presses, kills and ticks, then reading results back through
 * PlayerRaceHandler and the client mirror ClientPlayerRaceData. A kill counts as the player's when
 * the mob's death handling gets a damage source attributed to the player. Timing checks compare
 * the level's game time before and after ticks. The expected numbers pin the reward, cost and
 * regeneration tables, so changing those tables breaks these asserts.
 */
package com.landavex.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.client.BleachKeyMappings;
import com.landavex.client.ClientPlayerRaceData;
import com.landavex.entity.GetsugaTenshouEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Host;

/** P2-P6: skill level and XP, reiatsu, skill selection, hollow evolution, Hogyoku. */
class ProgressionTest {
    private final Host host = Host.start();

    /** The mob dies from the player's attack (the host's death path with the player as killer). */
    private void killed(String id) {
        // Summons the mob 3 blocks away and runs its death handling with a damage source
        // attributed to the player, so kill rewards go to the player without any fight.
        ServerPlayer player = host.player();
        ((LivingEntity) host.summon(id, 3.0D)).m_6667_(player.m_269291_().m_269075_(player));
    }

    private int reiatsu() {
        return PlayerRaceHandler.getReiatsu(host.player());
    }

    private long time() {
        // Game time of the player's current level, used to place the regeneration pulses.
        return host.player().m_9236_().m_46467_();
    }

    private int shoCount() {
        ServerPlayer player = host.player();
        // Counts Getsuga Tenshou entities within 64 blocks; each Hado #1 cast adds one, so this
        // counts the casts that went through.
        return player.m_9236_().m_6443_(GetsugaTenshouEntity.class, player.m_20191_().m_82400_(64.0D), e -> true).size();
    }

    @Test
    void hollowKillingGillianGainsLevelsXpProgressionAndReiatsu() {
        host.run("/bleachrace hollow");
        ServerPlayer player = host.player();
        // A new hollow starts with 100 reiatsu.
        assertEquals(100, PlayerRaceHandler.getReiatsu(player));
        // One Gillian kill lifts a level-1 hollow to level 3 with 95 XP left over, gives 2 race
        // progression, and raises both current and maximum reiatsu from 100 to 104.
        killed("bleach_mod:gillian");
        assertEquals(3, PlayerRaceHandler.getSkillLevel(player));
        assertEquals(95, PlayerRaceHandler.getSkillXp(player));
        assertEquals(2, PlayerRaceHandler.getRaceProgression(player));
        assertEquals(104, PlayerRaceHandler.getReiatsu(player));
        assertEquals(104, PlayerRaceHandler.getMaxReiatsu(player));
        UUID id = player.m_20148_();
        // The client mirror, keyed by the player's UUID, holds the same values right after the
        // kill.
        assertEquals(3, ClientPlayerRaceData.getSkillLevel(id));
        assertEquals(104, ClientPlayerRaceData.getReiatsu(id));
    }

    @Test
    void killRewardsDependOnKillerAndVictim() {
        ServerPlayer player = host.player();
        killed("bleach_mod:gillian");
        assertEquals(0, PlayerRaceHandler.getSkillXp(player), "a human earns no XP");
        host.run("/bleachrace hollow");
        killed("bleach_mod:wandering_soul");
        assertEquals(5, PlayerRaceHandler.getSkillXp(player), "a soul is worth 5% of the level's need");
        host.run("/bleachrace shinigami");
        // The brute kill leaves the Shinigami with 88 XP, and the wandering soul killed next adds
        // nothing.
        killed("bleach_mod:hollow_brute");
        assertEquals(88, PlayerRaceHandler.getSkillXp(player));
        killed("bleach_mod:wandering_soul");
        assertEquals(88, PlayerRaceHandler.getSkillXp(player), "only hollows gain from souls");
        // At level 200 the Gillian kill neither raises the level nor stores any XP.
        host.run("/bleachlevel set 200");
        killed("bleach_mod:gillian");
        assertEquals(200, PlayerRaceHandler.getSkillLevel(player));
        assertEquals(0, PlayerRaceHandler.getSkillXp(player), "no XP at the top level");
    }

    @Test
    void hadoOneCostsReiatsuThatRegeneratesAfterSixtyTicks() {
        // No overworld daytime population attacks the shinigami while the reiatsu regenerates.
        host.server.setDifficulty(Difficulty.PEACEFUL);
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 5");
        // A level-5 Shinigami has 108 reiatsu, and the cast takes it to 100, so Hado #1 costs 8.
        assertEquals(108, reiatsu());
        long cast = time();
        host.run("key H");
        assertEquals(100, reiatsu());
        assertEquals(1, shoCount());
        // Ticks one at a time, for at most 100 ticks, until regeneration first raises the value.
        for (int i = 0; i < 100 && reiatsu() == 100; i++) {
            host.tick(1);
        }
        // The loop stops one tick after the gain, so the pulse happened at time() - 1. It falls on
        // a multiple of 20 and at least 60 ticks after the cast, which is why a window of 60 to 79
        // ticks is accepted.
        long pulse = time() - 1;
        assertEquals(0, pulse % 20);
        assertTrue(pulse - cast >= 60 && pulse - cast < 80, "first pulse " + (pulse - cast) + " ticks after the cast");
        // Each pulse adds 2 at this level, and pulses come every 20 ticks (100, 102, 104).
        assertEquals(102, reiatsu());
        host.tick(20);
        assertEquals(104, reiatsu());
    }

    @Test
    void reiatsuCostRuleAndShortfall() {
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 5");
        // Cooldowns are off so that the casts can run back to back within one tick.
        host.run("/bleachconfig cooldowns false");
        host.run("/bleachconfig reiatsu-costs false");
        // With costs off the cast goes through and reiatsu stays at 108.
        host.run("key H");
        assertEquals(108, reiatsu());
        assertEquals(1, shoCount());
        host.run("/bleachconfig reiatsu-costs true");
        // 13 paid casts cost 13 × 8 = 104, leaving 4, which is below the cost of the next cast.
        for (int i = 0; i < 13; i++) {
            host.run("key H");
        }
        assertEquals(4, reiatsu());
        assertEquals(14, shoCount());
        // The refused cast spawns nothing and takes no reiatsu.
        assertEquals(List.of("[action bar] Not enough Reiatsu (cost: 8)."), host.run("key H"));
        assertEquals(4, reiatsu());
        assertEquals(14, shoCount());
    }

    @Test
    void holdingVChargesReiatsuUntilReleased() {
        host.server.setDifficulty(Difficulty.PEACEFUL);
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 5");
        // Casting first drops reiatsu to 100 and starts the regeneration delay, so any gain seen
        // during charging comes from the charge alone.
        host.run("key H");
        int particles = host.player().m_284548_().particles.size();
        try {
            // Presses the charge binding directly; the finally block releases it even if an assert
            // fails.
            BleachKeyMappings.CHARGE_REIATSU.setDown(true);
            host.tick(21);
            assertEquals(101, reiatsu(), "1/200 of 108 rounded up after 20 charging ticks, regeneration still waiting");
            assertTrue(host.player().m_284548_().particles.size() > particles, "aura particles");
        } finally {
            BleachKeyMappings.CHARGE_REIATSU.setDown(false);
        }
        // After release, 20 more ticks add nothing: 41 ticks after the cast is still inside the
        // regeneration delay of at least 60 ticks.
        host.tick(20);
        assertEquals(101, reiatsu());
    }

    @Test
    void keyRCyclesTheUnlockedSkills() {
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 13");
        // At level 13 three skills are unlocked. R steps forward from Sho and wraps back to it,
        // and sneak+R steps backward, so from Sho it wraps to the last skill.
        assertEquals(List.of("[action bar] Skill: Hado #4 Byakurai"), host.run("key R"));
        assertEquals(List.of("[action bar] Skill: Hado #8 Moeru Danmaku"), host.run("key R"));
        assertEquals(List.of("[action bar] Skill: Hado #1 Sho"), host.run("key R"));
        assertEquals(List.of("[action bar] Skill: Hado #8 Moeru Danmaku"), host.run("key R sneak"));
    }

    @Test
    void skillSelectionLocksAndClamps() {
        host.run("/bleachrace hollow");
        // A new hollow has no unlocked skill to select.
        assertEquals(List.of("[action bar] Skill: Locked"), host.run("key R"));
        host.run("/bleachlevel set 15");
        host.run("key R");
        assertEquals(List.of("[action bar] Skill: Cero Bala"), host.run("key R"));
        // Dropping to level 10 clamps the stored index from 2 to 1, and pressing R from there
        // shows Small Cero.
        host.run("/bleachlevel set 10");
        assertEquals(1, PlayerRaceHandler.getSelectedSkillIndex(host.player()), "a lost unlock shrinks the selection");
        assertEquals(List.of("[action bar] Skill: Small Cero"), host.run("key R"));
    }

    @Test
    void menuEvolveButtonRaisesHollowToGillian() {
        host.run("/bleachrace hollow");
        // Filling race progression makes the menu offer Evolve.
        host.run("/bleachrace progression max");
        assertTrue(host.run("key O").contains("[screen opened] BleachMenuScreen"));
        host.run("button Evolve");
        ServerPlayer player = host.player();
        // Evolving moves the stage from 0 to 1 and resets progression to 0; the client mirror
        // reports Gillian.
        assertEquals(1, PlayerRaceHandler.getEvolutionStage(player));
        assertEquals(0, PlayerRaceHandler.getRaceProgression(player));
        assertTrue(ClientPlayerRaceData.isGillian(player.m_20148_()));
    }

    @Test
    void evolutionNeedsFullProgressionAndEndsInArrancar() {
        host.run("/bleachrace hollow");
        ServerPlayer player = host.player();
        // Each hollow kill adds 2 progression, so 49 kills give 98, and at 98 the menu shows no
        // Evolve button.
        for (int i = 0; i < 49; i++) {
            killed("bleach_mod:hollow");
        }
        assertEquals(98, PlayerRaceHandler.getRaceProgression(player));
        host.run("key O");
        assertEquals(List.of("No button: Evolve"), host.run("button Evolve"));
        killed("bleach_mod:hollow");
        killed("bleach_mod:hollow");
        // Two more kills from 98 stop at 100, so progression is capped there.
        assertEquals(100, PlayerRaceHandler.getRaceProgression(player));
        // Two evolutions in a row take the stage from 0 to 2, with progression filled before each
        // one.
        for (int stage = 1; stage <= 2; stage++) {
            host.run("/bleachrace progression max");
            host.run("key O");
            host.run("button Evolve");
        }
        assertEquals(2, PlayerRaceHandler.getEvolutionStage(player));
        // Ticks before and after emptying the head slot so that the per-tick check sees the mask
        // removed; the stage then jumps from 2 to 4.
        host.tick(1);
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.tick(1);
        assertEquals(4, PlayerRaceHandler.getEvolutionStage(player), "an Adjuchas without its mask becomes an Arrancar");
        // The Arrancar receives a sealed Murcielago somewhere in its inventory.
        assertTrue(java.util.stream.IntStream.range(0, player.m_150109_().m_6643_())
            .anyMatch(slot -> player.m_150109_().m_8020_(slot).m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())));
        host.run("/bleachlevel set 50");
        // Sneak+R from index 0 wraps to the last skill, index 3, which is Gran Rey Cero at level
        // 50.
        assertEquals(List.of("[action bar] Skill: Gran Rey Cero"), host.run("key R sneak"));
        // Kills the player; the new player object still carries index 3.
        player.m_6469_(player.m_269291_().m_269425_(), 10000.0F);
        assertEquals(3, PlayerRaceHandler.getSelectedSkillIndex(host.player()), "the selection survives the respawn");
    }

    @Test
    void hogyokuFusesAtLevelSixtyAndAdvancesWithKills() {
        host.run("/bleachrace hollow");
        host.run("/bleachlevel set 60");
        host.run("give bleach_mod:hogyoku");
        ServerPlayer player = host.player();
        // At level 60, using the Hogyoku fuses it and consumes the held stack.
        assertEquals(List.of("[action bar] The Hogyoku fuses with your soul."), host.run("use"));
        assertTrue(PlayerRaceHandler.isHogyokuFused(player));
        assertTrue(player.m_21205_().m_41619_());
        // Each Vasto Lorde kill adds 10 Hogyoku progress. The tenth kill reaches the threshold,
        // moves the stage to 1 and resets progress to 0, and the announcement arrives on the next
        // tick.
        for (int i = 0; i < 9; i++) {
            killed("bleach_mod:vasto_lorde");
        }
        assertEquals(90, PlayerRaceHandler.getHogyokuProgress(player));
        killed("bleach_mod:vasto_lorde");
        assertEquals(1, PlayerRaceHandler.getHogyokuStage(player));
        assertEquals(0, PlayerRaceHandler.getHogyokuProgress(player));
        assertTrue(host.run("tick").contains("The Hogyoku reshapes you: Chrysalis Form."));
        assertEquals(1, ClientPlayerRaceData.getHogyokuStage(player.m_20148_()));
    }

    @Test
    void hogyokuFusionLevelAndPassiveGrowth() {
        host.server.setDifficulty(Difficulty.PEACEFUL);
        host.run("/bleachrace hollow");
        host.run("/bleachlevel set 50");
        host.run("give bleach_mod:hogyoku");
        ServerPlayer player = host.player();
        // At level 50 plain use is refused.
        assertEquals(List.of("[action bar] You need Bleach level 60 to fuse with the Hogyoku."), host.run("use"));
        // Gives Kyoka Suigetsu and uses again, after which the same level-50 player is fused.
        host.run("give bleach_mod:kyoka_suigetsu");
        host.run("use");
        assertTrue(PlayerRaceHandler.isHogyokuFused(player), "Kyoka Suigetsu lowers the level to 50");
        host.run("give bleach_mod:hogyoku");
        // A second fusion attempt is refused.
        assertEquals(List.of("[action bar] You are already fused with the Hogyoku."), host.run("use"));
        // Peaceful difficulty keeps mobs away, so these 400 idle ticks measure only the passive
        // growth.
        host.tick(400);
        assertEquals(1, PlayerRaceHandler.getHogyokuProgress(player), "one point per 400 ticks");
    }
}
