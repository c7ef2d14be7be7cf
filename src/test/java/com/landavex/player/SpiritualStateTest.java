/*
 * Drives a started Host through the player's race states and checks what comes out. A human killed
 * by a hollow becomes a soul and later a hollow. Souls cannot hurt mobs and only some mobs target
 * them. Spiritual pressure blocks or reflects weak hits, each race eats differently, and fall
 * damage depends on race and reiatsu. Tests change state through Host commands such as
 * "/bleachrace", "/bleachlevel", "key" and "tick", and through direct calls on the ServerPlayer.
 * They read results from the lines each Host.run returns, with the summon and fall helpers shared
 * across tests.
 */
package com.landavex.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

import standin.Host;

/** P1 spiritual states, P14 spiritual pressure, P15 race hunger, P16 fall damage. */
class SpiritualStateTest {
    /**
     * JUnit 5 makes a new test instance for each test method by default, so every test starts its
     * own Host and works on a fresh player.
     */
    private final Host host = Host.start();

    /**
     * Casts whatever Host.summon returns for the id and 2.0D; a non-living id would make the cast
     * throw, so only living mod mobs are passed here.
     */
    private LivingEntity summon(String id) {
        return (LivingEntity) host.summon(id, 2.0D);
    }

    /** Lets the player fall from `height` blocks above where it stands and returns the health lost. */
    private float fall(int height) {
        ServerPlayer player = host.player();
        host.tick(1);
        float health = player.m_21223_();
        // Only the y coordinate changes, raised by height blocks. With vanilla fall damage of fall
        // distance minus 3, fall(20) costs a human 17, which the last test expects.
        player.m_6034_(player.m_20185_(), player.m_20186_() + height, player.m_20189_());
        int ticks = 0;
        // The do-while ticks at least once and stops when m_20096_ holds or after 100 ticks; if it
        // never held, the assertion below fails the test instead of returning a partial loss.
        do {
            host.tick(1);
        } while (!player.m_20096_() && ++ticks < 100);
        assertTrue(player.m_20096_());
        return health - player.m_21223_();
    }

    @Test
    void humanKilledByHollowBecomesSoulThenHollow() {
        // In Hueco Mundo: no overworld daytime population draws the hollow off or devours the soul first.
        host.player().m_8999_(host.server.m_129880_(BleachDimensions.HUECO_MUNDO), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        ServerPlayer player = host.player();
        assertTrue(PlayerRaceHandler.isHuman(player));
        Mob hollow = (Mob) summon("bleach_mod:hollow");
        // With the value set to 1.0F, the single hollow attack is expected to kill the body, and
        // the next "tick" run must carry the wandering-soul line.
        player.m_21153_(1.0F);
        hollow.m_7327_(player);
        assertTrue(host.run("tick").contains("Your body died. You are now a wandering soul."));
        assertTrue(player.m_6084_());
        assertTrue(PlayerRaceHandler.isSoul(player));
        // The player comes back as a soul with health equal to its maximum rather than staying
        // dead.
        assertEquals(player.m_21233_(), player.m_21223_());
        player.m_21153_(1.0F);
        // told keeps only the last tick's lines, so the devour message must arrive on the same
        // tick that isHollow turns true; up to 200 ticks are allowed.
        List<String> told = List.of();
        for (int i = 0; i < 200 && !PlayerRaceHandler.isHollow(player); i++) {
            told = host.run("tick");
        }
        assertTrue(told.contains("A Hollow devoured your soul. You have become a Hollow."), told.toString());
        assertTrue(player.m_6084_());
        // Becoming a hollow puts a hollow mask on the head, bound by a binding curse of level
        // above 0.
        ItemStack mask = player.m_6844_(EquipmentSlot.HEAD);
        assertTrue(mask.m_150930_(Bleach_mod.HOLLOW_MASK.get()));
        assertTrue(mask.getEnchantmentLevel(Enchantments.BINDING_CURSE) > 0);
    }

    @Test
    void soulsCannotAttackAreIgnoredByMostMobsAndOtherwiseDie() {
        host.server.setDifficulty(Difficulty.PEACEFUL);
        ServerPlayer player = host.player();
        // On a human, m_6074_ yields a soul here rather than a death, as the next assertion
        // checks; peaceful keeps other mobs out.
        player.m_6074_();
        assertTrue(PlayerRaceHandler.isSoul(player));
        LivingEntity hollow = summon("bleach_mod:hollow");
        player.attack(hollow);
        // The hollow's health staying at its maximum shows the soul's attack did nothing.
        assertEquals(hollow.m_21233_(), hollow.m_21223_());
        Mob ulquiorra = (Mob) summon("bleach_mod:ulquiorra");
        // Ulquiorra refuses the soul as a target and its target stays null, while the shinigami
        // accepts it.
        ulquiorra.m_6710_(player);
        assertNull(ulquiorra.m_5448_());
        Mob shinigami = (Mob) summon("bleach_mod:shinigami");
        shinigami.m_6710_(player);
        assertSame(player, shinigami.m_5448_());
        // The three mobs are removed and 40 ticks pass, so no hollow is involved when the soul is
        // killed again; the player then stays dead and remains a soul.
        List.of(hollow, ulquiorra, shinigami).forEach(LivingEntity::m_146870_);
        host.tick(40);
        player.m_6074_();
        assertFalse(player.m_6084_(), "a soul not killed by a hollow dies");
        assertTrue(PlayerRaceHandler.isSoul(player));
    }

    @Test
    void weakHollowHitOnLevel200ShinigamiIsReflected() {
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 200");
        ServerPlayer player = host.player();
        Mob hollow = (Mob) summon("bleach_mod:hollow");
        float health = player.m_21223_();
        hollow.m_7327_(player);
        // A level-200 shinigami takes nothing from the hollow's hit, and the hollow loses exactly
        // 2.0 from its maximum, the reflected amount.
        assertEquals(health, player.m_21223_());
        assertEquals(hollow.m_21233_() - 2.0F, hollow.m_21223_());
    }

    @Test
    void pressureToleranceAndReflectionCap() {
        host.run("/bleachrace shinigami");
        ServerPlayer player = host.player();
        Mob hollow = (Mob) summon("bleach_mod:hollow");
        hollow.m_7327_(player);
        assertTrue(player.m_21223_() < player.m_21233_(), "a hollow (10) hurts a level-1 shinigami (10)");
        hollow.m_146870_();
        // After raising the level to 30, 20 ticks pass before the health baseline is read, so the
        // new pressure is in effect.
        host.run("/bleachlevel set 30");
        host.tick(20);
        float health = player.m_21223_();
        Mob second = (Mob) summon("bleach_mod:hollow");
        // The 1.5 hit is credited to the second hollow as its attacker, which lets the reflection
        // land on that hollow.
        player.m_6469_(player.m_269291_().m_269333_(second), 1.5F);
        assertEquals(health, player.m_21223_(), "a hollow (10) does not hurt a level-30 shinigami (16)");
        assertEquals(second.m_21233_() - 1.5F, second.m_21223_(), "a small hit is reflected in full");
    }

    @Test
    void shinigamiCanEatOnlyReishiSteaks() {
        host.run("/bleachrace shinigami");
        ServerPlayer player = host.player();
        // Food level 10 plus one tick gives the baseline both "use" checks compare against.
        player.m_36324_().m_38705_(10);
        host.tick(1);
        host.run("give minecraft:cooked_beef");
        // Slot 1 is selected, the slot the reishi steaks are put into later, so both "use" runs
        // act on that slot.
        player.m_150109_().f_35977_ = 1;
        host.run("use");
        host.tick(1);
        assertEquals(10, player.m_36324_().m_38702_(), "normal food does not feed a shinigami");
        player.m_150109_().m_6836_(1, RaceHungerHandler.createReishiSteaks(1));
        host.run("use");
        host.tick(1);
        // One reishi steak takes the food level from 10 to 18, eight points.
        assertEquals(18, player.m_36324_().m_38702_());
    }

    @Test
    void soulsNeverHungerAndHollowsFeedOnSouls() {
        ServerPlayer player = host.player();
        player.m_6074_();
        // As a soul, a food level set to 5 is back at 20 after one tick.
        player.m_36324_().m_38705_(5);
        host.tick(1);
        assertEquals(20, player.m_36324_().m_38702_());
        host.run("/bleachrace hollow");
        player.m_36324_().m_38705_(10);
        host.tick(1);
        LivingEntity soul = summon("bleach_mod:wandering_soul");
        // After the switch to hollow, killing a wandering soul with a damage source built from the
        // player raises food from 10 to 16, six points.
        soul.m_6667_(player.m_269291_().m_269075_(player));
        host.tick(1);
        assertEquals(16, player.m_36324_().m_38702_());
    }

    @Test
    void hollowFallsUnhurtWhileReiatsuAboveTenPercent() {
        host.server.setDifficulty(Difficulty.PEACEFUL);
        host.run("/bleachrace hollow");
        // At level 5 with full reiatsu a 20-block fall costs nothing.
        host.run("/bleachlevel set 5");
        assertEquals(0.0F, fall(20));
        // Cooldowns are off so each of the six H presses spends reiatsu; together they drain it to
        // 0, below the 10% line.
        host.run("/bleachconfig cooldowns false");
        for (int i = 0; i < 6; i++) {
            host.run("key H");
        }
        assertEquals(0, PlayerRaceHandler.getReiatsu(host.player()));
        assertTrue(fall(20) > 0.0F, "no protection at 10% reiatsu or less");
    }

    @Test
    void soulsNeverTakeFallDamageAndHumansDo() {
        // A human loses 17 from 20 blocks; once killed and turned into a soul, the same fall costs
        // 0.
        assertEquals(17.0F, fall(20));
        host.player().m_6074_();
        assertEquals(0.0F, fall(20));
    }
}
