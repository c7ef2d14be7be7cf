/*
 * Covers the Shinigami NPC and the Distributor Shinigami: sealed blades and the chance of
 * releasing shikai, carrying soul players to Soul Society, the timed Reishi Steak handout and
 * which NPC drops a hollow mask. Tests change player state through PlayerRaceHandler or host
 * commands, then read results from the player's dimension, its inventory or the host's action bar
 * messages. sealedToShikai ties each of six sealed blades to its shikai form for both the spawn
 * and the release checks.
 */
package com.landavex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;
import com.landavex.player.PlayerRaceHandler;
import com.landavex.player.RaceHungerHandler;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import standin.Host;

/** E4-E5: the Shinigami NPC and the Distributor Shinigami. */
class ShinigamiNpcTest {
    private final Host host = Host.start();

    @Test
    void spawnedShinigamiHoldsSealedSwordAndWalksSoulToSoulSociety() {
        // As a soul the player is walked to Soul Society within 400 ticks by a shinigami 12 blocks
        // away.
        PlayerRaceHandler.becomeSoul(host.player());
        ShinigamiEntity shinigami = (ShinigamiEntity) host.summon("bleach_mod:shinigami", 12.0D);
        // The held item must be one of the six sealed blades; the message shows what was held.
        assertTrue(sealedToShikai().containsKey(shinigami.m_21205_().m_41720_()), shinigami.m_21205_().toString());
        for (int t = 0; t < 400 && !host.player().m_9236_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY); t++) {
            host.tick(1);
        }
        assertEquals(BleachDimensions.SOUL_SOCIETY, host.player().m_9236_().m_46472_());
    }

    @Test
    void oneShinigamiInEightReleasesItsOwnShikaiAtHalfHealthAndDistributorsNever() {
        // In Hueco Mundo: no overworld daytime population fights the summoned shinigami.
        host.player().m_8999_(host.server.m_129880_(BleachDimensions.HUECO_MUNDO), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        Map<Item, Item> shikai = sealedToShikai();
        int released = 0;
        for (int i = 0; i < 64; i++) {
            // Each shinigami is discarded at the end of its round, so the 64 rounds do not share
            // fighters.
            ShinigamiEntity shinigami = (ShinigamiEntity) host.summon("bleach_mod:shinigami", 40.0D);
            Item sealed = shinigami.m_21205_().m_41720_();
            // At 26 health none release; at 25 some do.
            shinigami.m_21153_(26.0F);
            host.tick(1);
            assertFalse(shinigami.isShikaiReleased());
            shinigami.m_21153_(25.0F);
            host.tick(1);
            if (shinigami.isShikaiReleased()) {
                released++;
                // A release swaps the sealed blade for its matching shikai; otherwise the sealed
                // blade stays.
                assertEquals(shikai.get(sealed), shinigami.m_21205_().m_41720_());
            } else {
                assertEquals(sealed, shinigami.m_21205_().m_41720_());
            }
            shinigami.m_146870_();
        }
        // Over 64 tries at least one must release and fewer than 32, half of them, may.
        assertTrue(released > 0 && released < 32, released + " of 64 released");
        for (int i = 0; i < 16; i++) {
            ShinigamiEntity distributor = (ShinigamiEntity) host.summon("bleach_mod:distributor_shinigami", 40.0D);
            // Even at 10 health, well under 25, none of the 16 distributors releases.
            distributor.m_21153_(10.0F);
            host.tick(1);
            assertFalse(distributor.isShikaiReleased());
            distributor.m_146870_();
        }
    }

    @Test
    void onlySoulsOutsideSoulSocietyAreSentThereByRightClick() {
        host.summon("bleach_mod:shinigami", 2.0D);
        host.run("interact bleach_mod:shinigami");
        // As a human the player stays in the overworld.
        assertEquals(net.minecraft.world.level.Level.f_46428_, host.player().m_9236_().m_46472_());
        PlayerRaceHandler.becomeSoul(host.player());
        host.run("interact bleach_mod:shinigami");
        assertEquals(BleachDimensions.SOUL_SOCIETY, host.player().m_9236_().m_46472_());
    }

    @Test
    void distributorGivesShinigamiTenReishiSteaksEveryTwoMinutes() {
        // In Hueco Mundo: no overworld daytime population fights the player during the wait.
        host.player().m_8999_(host.server.m_129880_(BleachDimensions.HUECO_MUNDO), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        host.run("/bleachrace shinigami");
        ((ShinigamiEntity) host.summon("bleach_mod:distributor_shinigami", 2.0D)).m_21557_(true);
        assertEquals(List.of("[action bar] Received 10 Reishi Steaks."), host.run("interact bleach_mod:distributor_shinigami"));
        assertEquals(10, steaks());
        host.tick(2380);
        // 2380 ticks leave 20 of the 2400-tick (two-minute) wait, which the message gives as 1s.
        assertEquals(List.of("[action bar] Reishi Steaks available in 1s."), host.run("interact bleach_mod:distributor_shinigami"));
        host.tick(20);
        assertEquals(List.of("[action bar] Received 10 Reishi Steaks."), host.run("interact bleach_mod:distributor_shinigami"));
        assertEquals(20, steaks());
    }

    @Test
    void distributorGivesNothingToOthersAndNeverDropsAHollowMask() {
        host.run("/bleachrace hollow");
        host.summon("bleach_mod:distributor_shinigami", 2.0D);
        // A hollow player gets no message and no steaks.
        assertEquals(List.of(), host.run("interact bleach_mod:distributor_shinigami"));
        assertEquals(0, steaks());
        for (String id : List.of("bleach_mod:distributor_shinigami", "bleach_mod:shinigami")) {
            ShinigamiEntity npc = (ShinigamiEntity) host.summon(id, 3.0D);
            npc.m_8061_(EquipmentSlot.HEAD, new ItemStack(Bleach_mod.HOLLOW_MASK.get()));
            // Dies wearing a hollow mask; of the two kinds only one leaves a mask item.
            npc.m_21409_(EquipmentSlot.HEAD, 2.0F);
            npc.m_6074_();
        }
        List<ItemEntity> masks = host.player().m_9236_().m_6443_(ItemEntity.class, new AABB(-50, -100, -50, 50, 100, 50),
            e -> e.m_32055_().m_150930_(Bleach_mod.HOLLOW_MASK.get()));
        assertEquals(1, masks.size(), "only the plain Shinigami drops its mask");
    }

    private int steaks() {
        int count = 0;
        for (int slot = 0; slot < host.player().m_150109_().m_6643_(); slot++) {
            ItemStack stack = host.player().m_150109_().m_8020_(slot);
            // Counts every stack the race handler accepts as a Reishi Steak, by stack size.
            count += RaceHungerHandler.isReishiSteak(stack) ? stack.m_41613_() : 0;
        }
        return count;
    }

    private static Map<Item, Item> sealedToShikai() {
        // Six sealed blades, each mapped to its shikai item.
        return Map.of(Bleach_mod.ZANGETSU.get(), Bleach_mod.ZANGETSU_SHIKAI.get(),
            Bleach_mod.HYORINMARU.get(), Bleach_mod.HYORINMARU_SHIKAI.get(),
            Bleach_mod.SODE_NO_SHIRAYUKI.get(), Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get(),
            Bleach_mod.SAKANADE.get(), Bleach_mod.SAKANADE_SHIKAI.get(),
            Bleach_mod.KYOKA_SUIGETSU.get(), Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get(),
            Bleach_mod.NOZARASHI.get(), Bleach_mod.NOZARASHI_SHIKAI.get());
    }
}
