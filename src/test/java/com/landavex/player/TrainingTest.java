/*
 * Runs the zanpakuto training paths of a shinigami holding zangetsu through Host commands and
 * checks the results. These cover the two Dangai quests, the one-minute trial and how it fails,
 * the Mugetsu offer and the Final Getsuga, the low-health Vasto Lorde roll, and the effects and
 * max health a held form gives. zangetsuMaster builds the common start. inDangaiTrial goes further
 * by writing the quest counters straight into persistent data instead of playing them out. count
 * totals an item across the inventory, and each test depends on the order of its dialogue buttons,
 * key presses and ticks.
 */
package com.landavex.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.entity.BankaiTrialSpiritEntity;
import com.landavex.entity.GetsugaTenshouEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Host;

/** P10 Dangai training, P11 Mugetsu, P12 Ichigo Vasto Lorde transformation, P13 combat form effects. */
class TrainingTest {
    private final Host host = Host.start();

    /** A shinigami at the level holding zangetsu, its name revealed by meditation, Bankai unlocked. */
    private ServerPlayer zangetsuMaster(int level) {
        // Order matters: race and level first, then zangetsu in the main hand, then five shikai
        // progress before key J so the meditation dialogue can reveal the name with the button
        // answer, and only then the Bankai unlock.
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set " + level);
        ServerPlayer player = host.player();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.ZANGETSU.get()));
        host.run("/bleachprogress shikai add 5");
        host.run("key J");
        host.run("button What your name?");
        host.run("/bleachprogress bankai unlock");
        host.client.m_91152_(null);
        return player;
    }

    private boolean holds(ServerPlayer player, Item item) {
        // Compares only the item of the stack m_21205_ returns, not its count or data.
        return player.m_21205_().m_150930_(item);
    }

    @Test
    void dangaiTrainingQuestsAndTrialUnlockDangaiThenMugetsuIsOffered() {
        // No overworld daytime population joins the 1300 ticks of training and trial.
        host.server.setDifficulty(Difficulty.PEACEFUL);
        ServerPlayer player = zangetsuMaster(60);
        host.run("key J");
        // The button answer must return exactly this one line; it opens the Dangai quests.
        assertEquals(List.of("<Tensa Zangetsu> Then prove that you can wield all of my power."),
            host.run("button I want Zangetsu at full power!"));
        host.client.m_91152_(null);
        // Cooldowns and reiatsu costs are turned off so all 50 rounds can fire key Z back to back,
        // and two key G presses take zangetsu to Tensa Zangetsu.
        host.run("/bleachconfig cooldowns false");
        host.run("/bleachconfig reiatsu-costs false");
        host.run("key G");
        host.run("key G");
        assertTrue(holds(player, Bleach_mod.TENSA_ZANGETSU.get()));
        List<String> told = new ArrayList<>();
        // Each round fires one Tensa Getsuga Tenshou and lands one hit on a freshly summoned
        // wandering soul, so both action-bar counters reach 50/50 within the 50 rounds.
        for (int i = 0; i < 50; i++) {
            told.addAll(host.run("key Z"));
            Entity target = host.summon("bleach_mod:wandering_soul", 1.5D);
            player.attack(target);
            told.addAll(host.run("tick"));
        }
        assertTrue(told.contains("[action bar] Tensa Getsuga Tenshou (50/50)"), told::toString);
        assertTrue(told.contains("[action bar] Tensa Zangetsu hits (50/50)"), told::toString);

        host.run("key J");
        // With both counters full, Transform swaps the held sword for the Dangai form and starts
        // the trial.
        told = host.run("button Transform");
        assertTrue(told.contains("<Tensa Zangetsu> Hold onto that power for one minute if you really want it."), told::toString);
        assertTrue(holds(player, Bleach_mod.ZANGETSU_DANGAI.get()));
        assertTrue(DangaiTrainingHandler.isTrialActive(player));
        told.clear();
        // Health is refilled every tick so nothing else ends the trial. After exactly
        // TRIAL_DURATION_TICKS it is still active and the next tick completes it, which checks the
        // duration from both sides.
        for (int i = 0; i < DangaiTrainingHandler.TRIAL_DURATION_TICKS; i++) {
            player.m_21153_(player.m_21233_());
            told.addAll(host.run("tick"));
        }
        assertTrue(DangaiTrainingHandler.isTrialActive(player));
        told.addAll(host.run("tick"));
        assertTrue(told.containsAll(List.of("<Tensa Zangetsu> Congratulations.", "Dangai has been unlocked.")), told::toString);
        assertTrue(DangaiTrainingHandler.isDangaiUnlocked(player));
        // The Dangai sword stays in hand after success rather than reverting.
        assertTrue(holds(player, Bleach_mod.ZANGETSU_DANGAI.get()));

        // Sixty ticks pass before the Mugetsu offer, which is then accepted by typing "yes" in
        // chat.
        host.tick(60);
        host.run("key J");
        assertEquals(List.of("<Tensa Zangetsu> Will you use this power responsibly? (Type \"yes\" in the chat if you want to)"),
            host.run("button Unlock the Final Getsuga Tenshou"));
        assertTrue(host.run("chat yes").containsAll(List.of("<Tensa Zangetsu> Then I entrust the Final Getsuga Tenshou to you.",
            "Mugetsu has been unlocked.")));
        assertTrue(DangaiTrainingHandler.isMugetsuUnlocked(player));
    }

    /** A level 60 zangetsu master with both Dangai quests done, its Tensa turned into the trial's Dangai. */
    private ServerPlayer inDangaiTrial() {
        host.server.setDifficulty(Difficulty.PEACEFUL);
        ServerPlayer player = zangetsuMaster(60);
        // Tensa is placed directly, and the three persistent-data keys mark the quests as started
        // and finished at 50 Getsuga uses and 50 Tensa hits. That lets Transform start the trial
        // without the 50 rounds.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.TENSA_ZANGETSU.get()));
        player.getPersistentData().m_128379_("BleachDangaiTrainingStarted", true);
        player.getPersistentData().m_128405_("BleachDangaiGetsugaUses", 50);
        player.getPersistentData().m_128405_("BleachDangaiTensaHits", 50);
        host.run("key J");
        host.run("button Transform");
        return player;
    }

    @Test
    void dangaiTrialFailsOnDeathDangaiSurvivesDeathAndTossingAndMugetsuOfferExpires() {
        ServerPlayer player = inDangaiTrial();
        // The trial spirit is looked up within 10 blocks of the player's box; get(0) throws if
        // none was spawned.
        BankaiTrialSpiritEntity spirit = player.m_284548_().m_6443_(BankaiTrialSpiritEntity.class,
            player.m_20191_().m_82400_(10.0D), e -> true).get(0);
        // Chat commands for Mugetsu are refused while the trial runs.
        assertTrue(host.run("chat mugetsu").contains("Your Zanpakuto is sealed during the Bankai trial."));
        // Damage of 10000 kills the player. The failure line comes on the next tick, the spirit is
        // gone, and Dangai stays locked for the new player object read from host.player().
        player.m_6469_(player.m_269291_().m_269425_(), 10000.0F);
        assertTrue(host.run("tick").contains("You could not hold onto that power. You may try again."));
        assertFalse(spirit.m_6084_());
        assertFalse(DangaiTrainingHandler.isDangaiUnlocked(host.player()));

        // The first completion runs with no Tensa held; once Tensa is in hand, running it again
        // turns that Tensa into the Dangai form.
        host.run("/bleachquest dangai complete");
        ServerPlayer respawned = host.player();
        respawned.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.TENSA_ZANGETSU.get()));
        host.run("/bleachquest dangai complete");
        assertTrue(holds(respawned, Bleach_mod.ZANGETSU_DANGAI.get()));
        // The held Dangai is taken out of the hand and passed to m_36176_ with false, yet count
        // still finds exactly one in the inventory.
        ItemStack held = respawned.m_21205_();
        respawned.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        respawned.m_36176_(held, false);
        assertEquals(1, count(respawned, Bleach_mod.ZANGETSU_DANGAI.get()));
        // A second death yields yet another player object, which still has exactly one Dangai,
        // held in hand.
        respawned.m_6469_(respawned.m_269291_().m_269425_(), 10000.0F);
        ServerPlayer respawnedAgain = host.player();
        assertTrue(respawnedAgain != respawned);
        assertEquals(1, count(respawnedAgain, Bleach_mod.ZANGETSU_DANGAI.get()));

        assertTrue(holds(respawnedAgain, Bleach_mod.ZANGETSU_DANGAI.get()));
        host.run("key J");
        host.run("button Unlock the Final Getsuga Tenshou");
        // Waiting MUGETSU_CONFIRMATION_TICKS and then two more ticks lets the offer lapse with
        // "You hesitated."; a late "yes" unlocks nothing.
        host.tick(DangaiTrainingHandler.MUGETSU_CONFIRMATION_TICKS);
        assertEquals(List.of("<Tensa Zangetsu> You hesitated."), host.run("tick 2"));
        host.run("chat yes");
        assertFalse(DangaiTrainingHandler.isMugetsuUnlocked(respawnedAgain));
    }

    @Test
    void aDangaiMovedDuringTheTrialTurnsBackIntoTensaWhenTheTrialEnds() {
        ServerPlayer player = inDangaiTrial();
        // The Dangai is moved to slot 8 and the hand emptied. After relog no Dangai is left and
        // slot 8 holds Tensa again, so the reversion also finds a stack outside the hand.
        player.m_150109_().m_6836_(8, player.m_21205_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        ServerPlayer relogged = host.relog();
        assertEquals(0, count(relogged, Bleach_mod.ZANGETSU_DANGAI.get()));
        assertTrue(relogged.m_150109_().m_8020_(8).m_150930_(Bleach_mod.TENSA_ZANGETSU.get()));
    }

    private static int count(ServerPlayer player, Item item) {
        int count = 0;
        // Visits every slot index below m_6643_ and adds the m_41613_ value of each stack matching
        // item; a non-matching slot adds 0.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            count += player.m_150109_().m_8020_(slot).m_150930_(item) ? player.m_150109_().m_8020_(slot).m_41613_() : 0;
        }
        return count;
    }

    @Test
    void mugetsuIsReleasedFromDangaiAndTheFinalGetsugaConsumesIt() {
        ServerPlayer player = zangetsuMaster(60);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.TENSA_ZANGETSU.get()));
        // Completing the Mugetsu quest directly skips the trial. The added Hyorinmaru shikai shows
        // what the Final Getsuga does to other swords in the inventory.
        host.run("/bleachquest mugetsu complete");
        player.m_150109_().m_36054_(new ItemStack(Bleach_mod.HYORINMARU_SHIKAI.get()));
        // key G enters Mugetsu, and the Dangai form is gone from the whole inventory.
        host.run("key G");
        assertTrue(PlayerRaceHandler.isMugetsu(player));
        assertEquals(0, count(player, Bleach_mod.ZANGETSU_DANGAI.get()));

        Mob vastoLorde = (Mob) host.summon("bleach_mod:vasto_lorde", 6.0D);
        // m_21557_(true) is called on the Vasto Lorde, the same call the spawn tests make to keep
        // mobs without AI.
        vastoLorde.m_21557_(true);
        // key C fires the Final Getsuga. Mugetsu ends and max reiatsu drops to 0, and the shikai
        // reverts to base Hyorinmaru. One Getsuga entity appears within 8 blocks and the player
        // gets the checked effect. Five ticks later the Vasto Lorde is dead.
        host.run("key C");
        assertFalse(PlayerRaceHandler.isMugetsu(player));
        assertEquals(0, PlayerRaceHandler.getMaxReiatsu(player));
        assertEquals(1, count(player, Bleach_mod.HYORINMARU.get()));
        assertEquals(0, count(player, Bleach_mod.HYORINMARU_SHIKAI.get()));
        assertEquals(1, player.m_284548_().m_6443_(GetsugaTenshouEntity.class, player.m_20191_().m_82400_(8.0D), e -> true).size());
        assertTrue(player.m_21023_(MobEffects.f_19597_));
        host.tick(5);
        assertTrue(vastoLorde.m_21224_(), "the Final Getsuga kills a Vasto Lorde in its path");
    }

    @Test
    void mugetsuNeedsItsUnlockAndLeavesNoReiatsu() {
        // No overworld daytime population attacks the slowed player during the 100 ticks.
        host.server.setDifficulty(Difficulty.PEACEFUL);
        ServerPlayer player = zangetsuMaster(60);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.TENSA_ZANGETSU.get()));
        host.run("/bleachquest dangai complete");
        // With only the Dangai quest done, key G answers with this single line and does not enter
        // Mugetsu.
        assertEquals(List.of("You have not unlocked the Final Getsuga Tenshou yet."), host.run("key G"));
        assertFalse(PlayerRaceHandler.isMugetsu(player));

        host.run("/bleachquest mugetsu complete");
        // Once unlocked, the chat command enters Mugetsu just as key G does.
        host.run("chat mugetsu");
        assertTrue(PlayerRaceHandler.isMugetsu(player));
        host.run("key C");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.ZANGETSU_SHIKAI.get()));
        // After the Final Getsuga, 100 ticks with the shikai in hand do not refill reiatsu, so key
        // Z is refused with its cost of 20.
        host.tick(100);
        assertEquals(0, PlayerRaceHandler.getReiatsu(player));
        assertEquals(List.of("[action bar] Not enough Reiatsu (cost: 20)."), host.run("key Z"));
    }

    /** A hit that leaves the player at 1 health or less: the Vasto Lorde roll's trigger. */
    private void hitDownToHalfAHeart(ServerPlayer player) {
        // f_19802_ is cleared before the hit, as the manual finishing blow later also does.
        player.f_19802_ = 0;
        // Damage is current health minus 0.5, so 20 health takes a 19.5 hit and is left at 0.5.
        player.m_6469_(player.m_269291_().m_269425_(), player.m_21223_() - 0.5F);
    }

    @Test
    void hitDownToOneHealthOnQualifiedShinigamiMayTransformIntoVastoLorde() {
        ServerPlayer player = zangetsuMaster(60);
        host.run("/bleachmask mastery max");
        // Up to 40 tries. Each one refills health and ticks once before the hit, so every hit
        // starts a new low-health episode with its own roll.
        for (int attempt = 0; attempt < 40 && !IchigoVastoLordeTransformationHandler.isActive(player); attempt++) {
            player.m_21153_(player.m_21233_());
            host.tick(1);
            hitDownToHalfAHeart(player);
        }
        assertTrue(IchigoVastoLordeTransformationHandler.isActive(player));
        // The form sets max health to 36 and health to 18, half of it; one tick later the checked
        // effect has amplifier 6.
        assertEquals(36.0F, player.m_21233_());
        assertEquals(18.0F, player.m_21223_());
        host.tick(1);
        assertEquals(6, player.m_21124_(MobEffects.f_19600_).m_19564_());
    }

    @Test
    void vastoLordeRollNeedsMasteryAndBankaiAndRollsOncePerLowHealthEpisode() {
        ServerPlayer player = zangetsuMaster(60);
        // Without max mask mastery the hit does not set BleachIchigoVastoLordeRollAttempted.
        hitDownToHalfAHeart(player);
        assertFalse(player.getPersistentData().m_128471_("BleachIchigoVastoLordeRollAttempted"));
        host.run("/bleachmask mastery max");
        // Mastery with Bankai reset does not roll either.
        host.run("/bleachprogress bankai reset");
        player.m_21153_(20.0F);
        hitDownToHalfAHeart(player);
        assertFalse(player.getPersistentData().m_128471_("BleachIchigoVastoLordeRollAttempted"));

        host.run("/bleachprogress bankai unlock");
        player.m_21153_(20.0F);
        hitDownToHalfAHeart(player);
        // With mastery and Bankai both present the flag is set. If the roll missed, health stays
        // at 0.5 and a further lethal hit kills the player.
        assertTrue(player.getPersistentData().m_128471_("BleachIchigoVastoLordeRollAttempted"));
        if (!IchigoVastoLordeTransformationHandler.isActive(player)) {
            assertEquals(0.5F, player.m_21223_());
            host.tick(1);
            player.f_19802_ = 0;
            player.m_6469_(player.m_269291_().m_269425_(), 10000.0F);
            assertFalse(player.m_6084_());
        }
    }

    @Test
    void heldFormGivesEffectsAndMaxHealthEveryTickAndMobsEveryTwentyTicks() {
        host.run("/bleachrace shinigami");
        ServerPlayer player = host.player();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.HYORINMARU_BANKAI.get()));
        // Holding Hyorinmaru's Bankai, one tick sets max health and health to 28 and gives effects
        // at amplifiers 5, 3 and 1, plus two more.
        host.tick(1);
        assertEquals(28.0F, player.m_21233_());
        assertEquals(28.0F, player.m_21223_());
        assertEquals(5, player.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals(3, player.m_21124_(MobEffects.f_19606_).m_19564_());
        assertEquals(1, player.m_21124_(MobEffects.f_19596_).m_19564_());
        assertTrue(player.m_21023_(MobEffects.f_19607_) && player.m_21023_(MobEffects.f_19608_));

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With the hand empty, three ticks return both values to 20 and remove the effects.
        host.tick(3);
        assertEquals(20.0F, player.m_21233_());
        assertEquals(20.0F, player.m_21223_());
        assertFalse(player.m_21023_(MobEffects.f_19600_) || player.m_21023_(MobEffects.f_19606_) || player.m_21023_(MobEffects.f_19607_));

        Entity gillian = host.summon("bleach_mod:gillian", 4.0D);
        // The nearby gillian gets its effects only on the twenty-tick cycle. After 20 ticks it has
        // one effect at amplifier 1 and another whose m_19557_ exceeds 200.
        host.tick(20);
        var living = (net.minecraft.world.entity.LivingEntity) gillian;
        assertEquals(1, living.m_21124_(MobEffects.f_19600_).m_19564_());
        assertTrue(living.m_21124_(MobEffects.f_19597_).m_19557_() > 200);
    }

    @Test
    void resistanceIsCappedUnlessHoldingDangaiAndTheSheathCounts() {
        ServerPlayer player = zangetsuMaster(60);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.TENSA_ZANGETSU.get()));
        host.run("/bleachquest dangai complete");
        host.tick(1);
        // With the Dangai form from the completed quest, the first effect checked has amplifier 7
        // and max health is 36.
        assertEquals(7, player.m_21124_(MobEffects.f_19606_).m_19564_());
        assertEquals(36.0F, player.m_21233_());

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.RYUJIN_JAKKA_BANKAI.get()));
        // "key B sneak" sheathes the Ryujin Jakka Bankai and empties the hand, yet the form still
        // counts. Three ticks later the first effect is down to 3 and another is at 11, and max
        // health is 32.
        host.run("key B sneak");
        assertTrue(player.m_21205_().m_41619_());
        host.tick(3);
        assertEquals(3, player.m_21124_(MobEffects.f_19606_).m_19564_());
        assertEquals(11, player.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals(32.0F, player.m_21233_());
    }
}
