/*
 * Drives a game host through commands, key presses, screen buttons and ticks to check three
 * meditation paths: a wandering soul focusing into a Shinigami, a Shinigami learning its sword's
 * name, and the Bankai trial with its field of swords and its spirit. Each helper builds player
 * state in a fixed order (race, level, held sword, progress) before key J opens the screen, and
 * later steps depend on the earlier ones having run. Results are read from the lines the host
 * reports and from tags in the player's persistent data.
 */
package com.landavex.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.client.SoulMeditationScreen;
import com.landavex.dimension.BleachDimensions;
import com.landavex.entity.BankaiTrialSpiritEntity;
import com.landavex.entity.BankaiTrialSwordEntity;
import com.landavex.network.BleachNetwork;
import com.landavex.network.SoulFocusPacket;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

import standin.Host;

/** P7 soul meditation, P8 shikai meditation, P9 bankai meditation and trial. */
class MeditationTest {
    /**
     * JUnit creates a new test instance for each test method by default, so each test starts a
     * fresh host and no player state carries over between tests.
     */
    private final Host host = Host.start();

    private ServerPlayer soul() {
        ServerPlayer player = host.player();
        // The 1000-point hit is far above a new player's health, so the next tick reports the
        // body's death as the only line and the player is left a soul.
        player.m_6469_(player.m_269291_().m_269425_(), 1000.0F);
        assertEquals(List.of("Your body died. You are now a wandering soul."), host.run("tick"));
        return player;
    }

    /** A shinigami of the given level holding zangetsu, with its name revealed by meditation (P8). */
    private ServerPlayer zangetsuWielder(int level) {
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set " + level);
        ServerPlayer player = host.player();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.ZANGETSU.get()));
        // The shikai progress is added before J opens the screen, the same order the shikai test
        // uses before it asks the name.
        host.run("/bleachprogress shikai add 5");
        host.run("key J");
        assertTrue(host.run("button What your name?").contains("<Zangetsu> My name is Zangetsu."));
        return player;
    }

    @Test
    void soulFocusesFourTimesInSoulSocietyAndBecomesShinigami() {
        ServerPlayer player = soul();
        // Moves the soul to a fixed spot in Soul Society; as the next test shows, focusing is
        // refused anywhere else.
        player.m_8999_(host.server.m_129880_(BleachDimensions.SOUL_SOCIETY), 0.5, 9, -39.5, 0, 0);
        assertTrue(host.run("key J").contains("[screen opened] SoulMeditationScreen"));
        // Three focuses, each followed by a full cooldown, leave the player a soul and print
        // nothing, so the fourth focus is the one that converts it.
        for (int i = 0; i < 3; i++) {
            assertEquals(List.of(), host.run("button Focus"));
            host.tick(SoulMeditationHandler.FOCUS_COOLDOWN_TICKS);
            assertTrue(PlayerRaceHandler.isSoul(player));
        }
        assertEquals(List.of("Your spiritual focus awakened. You are now a Shinigami."), host.run("button Focus"));
        assertTrue(PlayerRaceHandler.isShinigami(player));
        assertEquals(1, PlayerRaceHandler.getSkillLevel(player));
        // The new Shinigami ends up holding a sealed zanpakutou in its main hand.
        assertTrue(ShikaiMeditationHandler.isSealedZanpakutou(player.m_21205_()));
    }

    @Test
    void soulFocusNeedsSoulSocietyAndCountsOncePerCooldown() {
        ServerPlayer player = soul();
        assertEquals(List.of("[action bar] A wandering soul can only focus in Soul Society."), host.run("key J"));
        assertFalse(host.client.f_91080_ instanceof SoulMeditationScreen);
        // Sends the focus packet straight to the server, skipping the screen, so the server's own
        // check is tested: the stored counter stays 0 outside Soul Society.
        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new SoulFocusPacket());
        assertEquals(0, player.getPersistentData().m_128451_("BleachSoulMeditationFocus"));

        player.m_8999_(host.server.m_129880_(BleachDimensions.SOUL_SOCIETY), 0.5, 9, -39.5, 0, 0);
        host.run("key J");
        host.run("button Focus");
        // After one click the Focus button is no longer offered until the cooldown ends.
        assertEquals(List.of("No button: Focus"), host.run("button Focus"));
        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new SoulFocusPacket());
        // A packet sent right away and another sent one tick before FOCUS_COOLDOWN_TICKS have
        // passed are both ignored, so the counter stays at 1 from the single click.
        host.tick(SoulMeditationHandler.FOCUS_COOLDOWN_TICKS - 1);
        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new SoulFocusPacket());
        assertEquals(1, player.getPersistentData().m_128451_("BleachSoulMeditationFocus"));
        assertTrue(PlayerRaceHandler.isSoul(player));
    }

    @Test
    void shikaiMeditationTalksRaisesProgressAndRevealsTheName() {
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 15");
        ServerPlayer player = host.player();
        assertTrue(ShikaiMeditationHandler.isSealedZanpakutou(player.m_21205_()));
        assertEquals(List.of("[screen opened] MeditationScreen"), host.run("key J"));
        // Opening the meditation screen applies this mob effect, and closing the screen must
        // remove it again.
        assertTrue(player.m_21023_(MobEffects.f_19597_));

        List<String> told = host.run("button Speak with him");
        assertEquals(1, told.size());
        // The sword's spirit speaks as "He" until its name has been revealed.
        assertTrue(told.get(0).startsWith("<He> "));
        assertEquals(1, player.getPersistentData().m_128451_("BleachShikaiMeditationProgress"));
        // The button disappears after one use, so talking is limited by a cooldown.
        assertEquals(List.of("No button: Speak with him"), host.run("button Speak with him"));
        // Closing the client screen ends meditation on the server: the effect and the
        // BleachMeditating flag are both cleared.
        host.client.f_91080_.m_7379_();
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        assertFalse(player.getPersistentData().m_128471_("BleachMeditating"));

        host.run("/bleachprogress shikai add 5");
        host.run("key J");
        told = host.run("button What your name?");
        // The back-reference \1 forces the speaker and the name in the sentence to be the same,
        // without fixing which name it is.
        assertTrue(told.get(0).matches("<(.+)> My name is \\1\\."), told::toString);
        assertTrue(told.contains("[screen closed] MeditationScreen"));
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        assertTrue(player.getPersistentData().m_128471_("BleachShikaiUnlocked"));
    }

    @Test
    void meditationRefusesLowLevelOtherRacesAndEmptyHands() {
        host.run("/bleachlevel set 15");
        // The checks run in order: race, then level, then a zanpakutou somewhere in the inventory.
        // Switching the race to Shinigami discards the level set earlier, so the level has to be
        // set again to reach the third message.
        assertEquals(List.of("Only a Shinigami can meditate with a zanpakutou."), host.run("key J"));
        host.run("/bleachrace shinigami");
        assertEquals(List.of("You need Bleach level 15 to meditate with your zanpakutou."), host.run("key J"));
        host.run("/bleachlevel set 15");
        ServerPlayer player = host.player();
        // Empties every inventory slot so that no zanpakutou is left anywhere.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
        }
        assertEquals(List.of("You need a zanpakutou to meditate."), host.run("key J"));
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        // On refusal no screen opens and no effect is applied.
        assertEquals(null, host.client.f_91080_);
    }

    private BankaiTrialSpiritEntity startBankaiTrial(ServerPlayer player) {
        // No overworld daytime population joins the trial's 260 ticks.
        host.server.setDifficulty(Difficulty.PEACEFUL);
        // Closes any open screen so that the next J opens a fresh meditation screen.
        host.client.m_91152_(null);
        // 14 bankai progress plus two talks gives the asserted 30, so each talk adds 8.
        host.run("/bleachprogress bankai add 14");
        host.run("key J");
        assertTrue(host.run("button I need more power!").get(0).startsWith("<Zangetsu> "));
        // Waits out the talk cooldown; the button would not be offered otherwise.
        host.tick(ShikaiMeditationHandler.TALK_COOLDOWN_TICKS);
        assertTrue(host.run("button I need more power!").get(0).startsWith("<Zangetsu> "));
        assertEquals(30, player.getPersistentData().m_128451_("BleachBankaiMeditationProgress"));
        // Holding the sealed sword is not enough, because the trial needs the released Shikai.
        assertEquals(List.of("Keep your released Shikai in your inventory to begin the trial."),
            host.run("button Master that power"));
        host.client.m_91152_(null);
        // Key G releases the held Zangetsu into its Shikai item.
        host.run("key G");
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()));
        host.run("key J");
        List<String> told = host.run("button Master that power");
        // Starting the trial seals the sword again and spawns the spirit near the player.
        assertTrue(told.contains("Your Zanpakuto has been sealed. Find its true blade."), told::toString);
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU.get()));
        assertTrue(BankaiTrialHandler.isTrialActive(player));
        // Returns the first spirit found within 8 blocks of the player's bounding box.
        return player.m_284548_().m_6443_(BankaiTrialSpiritEntity.class, player.m_20191_().m_82400_(8.0D), e -> true).get(0);
    }

    private List<BankaiTrialSwordEntity> swords(ServerPlayer player) {
        // Finds trial swords within 32 blocks of the player; a full field holds 36 of them.
        return player.m_284548_().m_6443_(BankaiTrialSwordEntity.class, player.m_20191_().m_82400_(32.0D), e -> true);
    }

    @Test
    void bankaiTrialFindsTheTrueBladeAndDefeatsTheSpirit() {
        ServerPlayer player = zangetsuWielder(35);
        BankaiTrialSpiritEntity spirit = startBankaiTrial(player);
        List<String> told = new java.util.ArrayList<>();
        // 65 ticks cover the countdown of three numbered lines and "Now!", after which the swords
        // are in place.
        for (int i = 0; i < 65; i++) {
            told.addAll(host.run("tick"));
        }
        assertEquals(List.of("<Zangetsu> 1", "<Zangetsu> 2", "<Zangetsu> 3", "<Zangetsu> Now!"), told);
        List<BankaiTrialSwordEntity> swords = swords(player);
        assertEquals(36, swords.size());
        // Picks a sword marked correct; interacting with it clears the whole field and gives the
        // Shikai back.
        BankaiTrialSwordEntity trueBlade = swords.stream().filter(BankaiTrialSwordEntity::isCorrect).findFirst().orElseThrow();
        player.interactOn(trueBlade, InteractionHand.MAIN_HAND);
        assertTrue(swords(player).isEmpty());
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()));
        // Once the true blade has been found, this hit kills the spirit, Bankai unlocks at once
        // and the trial ends, while the message only appears on the next tick.
        spirit.m_6469_(player.m_269291_().m_269075_(player), 10000.0F);
        assertFalse(spirit.m_6084_());
        assertTrue(ShikaiMeditationHandler.isBankaiUnlocked(player));
        assertFalse(BankaiTrialHandler.isTrialActive(player));
        assertTrue(host.run("tick").contains("You mastered Zangetsu and unlocked Bankai!"));
    }

    @Test
    void bankaiTrialRejectsFalseBladesAndEndsOnDeathOrLogout() {
        ServerPlayer player = zangetsuWielder(35);
        BankaiTrialSpiritEntity spirit = startBankaiTrial(player);
        // Before the true blade is found, the same hit leaves the spirit alive.
        spirit.m_6469_(player.m_269291_().m_269075_(player), 10000.0F);
        assertTrue(spirit.m_6084_());
        host.tick(65);
        BankaiTrialSwordEntity falseBlade = swords(player).stream().filter(s -> !s.isCorrect()).findFirst().orElseThrow();
        // A false blade draws a spoken line from the spirit and removes only that sword, so 36
        // becomes 35.
        player.interactOn(falseBlade, InteractionHand.MAIN_HAND);
        assertTrue(host.run("tick").get(0).startsWith("<Zangetsu> "));
        assertEquals(35, swords(player).size());

        // Logging out ends the trial, returns the Shikai to the hand and removes every sword.
        player = host.relog();
        assertFalse(BankaiTrialHandler.isTrialActive(player));
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()));
        assertTrue(swords(player).isEmpty());

        spirit = startBankaiTrialAgain(player);
        // Dying during a retried trial ends it, removes the spirit and grants no Bankai.
        player.m_6469_(player.m_269291_().m_269425_(), 1000.0F);
        assertTrue(host.run("tick").contains("The Bankai trial has ended. You may challenge it again."));
        assertFalse(BankaiTrialHandler.isTrialActive(player));
        assertFalse(spirit.m_6084_());
        assertFalse(ShikaiMeditationHandler.isBankaiUnlocked(player));
    }

    private BankaiTrialSpiritEntity startBankaiTrialAgain(ServerPlayer player) {
        host.run("key J");
        // No talks are needed the second time, because the bankai progress from the first attempt
        // is still stored.
        host.run("button Master that power");
        assertTrue(BankaiTrialHandler.isTrialActive(player));
        // Keeps only spirits that pass the same alive check the asserts use.
        return player.m_284548_().m_6443_(BankaiTrialSpiritEntity.class, player.m_20191_().m_82400_(8.0D), e -> e.m_6084_()).get(0);
    }
}
