/*
 * Checks putting a held zanpakutou into a sheathe slot and drawing it back, releasing and sealing
 * it with chat phrases, and keeping race, level, sword binding, meditation progress and the
 * sheathed sword across death and relogging. State is read from ZanpakutouSheatheHandler,
 * ShikaiMeditationHandler, the player's persistent data and the client mirror
 * ClientSheathedZanpakutouData, so the asserts also check that server and client agree. learnName
 * has to run while the sword is held, because the name revealed belongs to the held sword.
 */
package com.landavex.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientSheathedZanpakutouData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Host;

/** P17 sheathe, P18 chat release, P19 persistence across login and respawn. */
class SheatheAndReleaseTest {
    private final Host host = Host.start();

    /**
     * Makes the player a Shinigami and puts a new stack of the item in the main hand, replacing
     * whatever was there.
     */
    private ServerPlayer shinigamiHolding(Item item) {
        host.run("/bleachrace shinigami");
        ServerPlayer player = host.player();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player;
    }

    /** Reveals the held sword's name through meditation (P8), which binds it and unlocks its Shikai. */
    private void learnName() {
        host.run("/bleachlevel set 15");
        host.run("/bleachprogress shikai add 5");
        host.run("key J");
        host.run("button What your name?");
        // Closes the screen so that the next key press starts with no screen open.
        host.client.m_91152_(null);
    }

    @Test
    void sneakBSheathesTheHeldZanpakutouAndBDrawsIt() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.HYORINMARU.get());
        // Sneak+B takes the sword out of the hand, and both the server handler and the client
        // mirror then hold it.
        assertEquals(List.of("[action bar] Zanpakutou sheathed."), host.run("key B sneak"));
        assertTrue(player.m_21205_().m_41619_());
        assertTrue(ClientSheathedZanpakutouData.get(player.m_20148_()).m_150930_(Bleach_mod.HYORINMARU.get()));
        assertTrue(ZanpakutouSheatheHandler.getSheathed(player).m_150930_(Bleach_mod.HYORINMARU.get()));

        assertEquals(List.of("[action bar] Zanpakutou drawn."), host.run("key B"));
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.HYORINMARU.get()));
        // After drawing, the client mirror holds an empty stack.
        assertTrue(ClientSheathedZanpakutouData.get(player.m_20148_()).m_41619_());
    }

    @Test
    void sheatheRefusesOthersAndKeepsTheHeldSwordThroughDeath() {
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.ZANGETSU.get()));
        // A player who is not a Shinigami is refused even while holding Zangetsu.
        assertEquals(List.of("[action bar] Only a Shinigami or an Arrancar can sheathe a zanpakutou."), host.run("key B sneak"));
        ServerPlayer player = shinigamiHolding(Bleach_mod.ZANGETSU.get());
        clearInventory(player);
        // Each refusal is reached in turn: nothing sheathed, empty hand, slot already taken, the
        // same sword already carried, and no free slot.
        assertEquals(List.of("[action bar] No zanpakutou is sheathed."), host.run("key B"));
        assertEquals(List.of("[action bar] Hold a zanpakutou to sheathe it."), host.run("key B sneak"));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.ZANGETSU.get()));
        host.run("key B sneak");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.SAKANADE.get()));
        assertEquals(List.of("[action bar] A zanpakutou is already sheathed."), host.run("key B sneak"));
        // Slot 6 holds another Zangetsu, so drawing would duplicate the sword and is refused.
        player.m_150109_().m_6836_(6, new ItemStack(Bleach_mod.ZANGETSU.get()));
        assertEquals(List.of("[action bar] That zanpakutou is already in your inventory."), host.run("key B"));
        // Fills the 36 main inventory slots so the drawn sword has nowhere to go.
        for (int slot = 0; slot < 36; slot++) {
            player.m_150109_().m_6836_(slot, new ItemStack(Bleach_mod.BLEACH_LOGO.get()));
        }
        assertEquals(List.of("[action bar] Your inventory is full."), host.run("key B"));

        clearInventory(player);
        host.run("key B");
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU.get()));
        // Dying with the drawn sword in hand leaves it in the sheathe slot of the new player
        // object.
        player.m_6469_(player.m_269291_().m_269425_(), 10000.0F);
        ServerPlayer respawned = host.player();
        // A respawn creates a new ServerPlayer, so later checks must use host.player() and not the
        // old reference.
        assertNotSame(player, respawned);
        assertTrue(ZanpakutouSheatheHandler.getSheathed(respawned).m_150930_(Bleach_mod.ZANGETSU.get()));
    }

    private static void clearInventory(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
        }
    }

    @Test
    void chatNameReleasesTheBoundSwordAndCalmDownSealsIt() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.ZANGETSU.get());
        learnName();
        // Chat lines are echoed as the player's own message. Saying the bound name turns the held
        // Zangetsu into its Shikai item, and "calm down" seals it again.
        assertEquals(List.of(said("zangetsu")), host.run("chat zangetsu"));
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()));
        assertEquals(List.of(said("calm down")), host.run("chat calm down"));
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU.get()));
    }

    @Test
    void chatReleaseNeedsTheExactPhraseTheNameAndBankai() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.ZANGETSU.get());
        // Before the name is learned, the echo is followed by a refusal line.
        assertEquals(List.of(said("Zangetsu"), "You must learn your zanpakutou's name first."), host.run("chat Zangetsu"));
        learnName();
        // Surrounding spaces and upper case still match the name.
        host.run("chat   ZANGETSU  ");
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()));
        // "bankai!" with punctuation is not the phrase, so only the echo appears.
        assertEquals(List.of(said("bankai!")), host.run("chat bankai!"));
        // Plain "bankai" is refused until Bankai has been unlocked; after the unlock it turns the
        // Shikai into Tensa Zangetsu.
        assertEquals(List.of(said("bankai"), "You have not mastered Bankai yet."), host.run("chat bankai"));
        host.run("/bleachprogress bankai unlock");
        host.run("chat bankai");
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.TENSA_ZANGETSU.get()));
        // Hyorinmaru is not the bound sword, so its name is refused even though a name has been
        // learned.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.HYORINMARU.get()));
        assertEquals(List.of(said("hyorinmaru"), "You must learn your zanpakutou's name first."), host.run("chat hyorinmaru"));
    }

    @Test
    void progressSurvivesRespawnAndLogin() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.ZANGETSU.get());
        host.run("/bleachlevel set 40");
        host.run("key J");
        // One talk records the sword id and 1 progress point, and the test expects both to survive
        // a respawn.
        host.run("button Speak with him");
        // Sheathes the sword before dying so the new player can be checked for it.
        host.run("key B sneak");
        player.m_6469_(player.m_269291_().m_269425_(), 10000.0F);
        ServerPlayer respawned = host.player();
        assertNotSame(player, respawned);
        assertTrue(PlayerRaceHandler.isShinigami(respawned));
        assertEquals(40, PlayerRaceHandler.getSkillLevel(respawned));
        assertEquals("zangetsu", ShikaiMeditationHandler.getZanpakutouId(respawned));
        assertEquals(1, respawned.getPersistentData().m_128451_("BleachShikaiMeditationProgress"));
        // The meditation flag is not carried over to the new player.
        assertFalse(respawned.getPersistentData().m_128471_("BleachMeditating"));
        assertTrue(ZanpakutouSheatheHandler.getSheathed(respawned).m_150930_(Bleach_mod.ZANGETSU.get()));

        host.run("key B");
        // J opens meditation again and applies the effect; relogging then clears the effect and
        // the flag while race, level and progress remain.
        host.run("key J");
        assertTrue(respawned.m_21023_(MobEffects.f_19597_));
        ServerPlayer back = host.relog();
        assertFalse(back.m_21023_(MobEffects.f_19597_));
        assertFalse(back.getPersistentData().m_128471_("BleachMeditating"));
        assertTrue(PlayerRaceHandler.isShinigami(back));
        assertEquals(40, PlayerRaceHandler.getSkillLevel(back));
        assertEquals(1, back.getPersistentData().m_128451_("BleachShikaiMeditationProgress"));
    }

    @Test
    void loginRestoresEachMirrorOverStaleTopLevelKeys() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.ZANGETSU.get());
        learnName();
        host.run("/bleachlevel set 60");
        host.run("/bleachprogress bankai unlock");
        host.run("/bleachquest dangai complete");
        // Deletes six top-level keys, yet after relogging every value comes back, so login must
        // restore each one from state kept outside these keys.
        CompoundTag data = player.getPersistentData();
        for (String key : List.of("BleachPlayerRace", "BleachSkillLevel", "BleachShikaiUnlocked", "BleachBankaiUnlocked",
                "BleachShikaiMeditationZanpakutou", "BleachDangaiUnlocked")) {
            data.m_128473_(key);
        }
        ServerPlayer back = host.relog();
        assertTrue(PlayerRaceHandler.isShinigami(back));
        assertEquals(60, PlayerRaceHandler.getSkillLevel(back));
        assertEquals("zangetsu", ShikaiMeditationHandler.getZanpakutouId(back));
        assertTrue(ShikaiMeditationHandler.isBankaiUnlocked(back));
        assertTrue(DangaiTrainingHandler.isDangaiUnlocked(back));
        assertTrue(back.getPersistentData().m_128471_("BleachShikaiUnlocked"));
    }

    private String said(String text) {
        // Builds the chat echo as "<name> text" from the current player's profile name.
        return "<" + host.player().m_36316_().getName() + "> " + text;
    }
}
