/*
 * Drives the mod's commands and game rules through a Host, either as host.run lines or through
 * run, which builds a command source for a chosen entity and collects its feedback in said. Most
 * tests set a race first, then check the returned result (1 where a command succeeds, 0 where it
 * fails), the exact feedback text, and the state that the handlers read. After a failing command,
 * the tests check that the state did not change.
 */
package com.landavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.client.ClientSheathedZanpakutouData;
import com.landavex.dimension.BleachDimensions;
import com.landavex.item.HollowMaskActivationHandler;
import com.landavex.network.ActivateMaskPacket;
import com.landavex.network.UseSkillPacket;
import com.landavex.player.DangaiTrainingHandler;
import com.landavex.player.PlayerRaceHandler;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;

import standin.Host;

/** C1-C7, C9, C11: the /bleach... commands and the game rules, run as the player (or the console) types them. */
class CommandsTest {
    private final Host host = Host.start();
    private final String name = host.player().m_36316_().getName();
    /**
     * Cleared at the start of each run, so it only holds the feedback of the latest command sent
     * through run.
     */
    private final List<String> said = new ArrayList<>();

    /** Runs a command from the given entity (null: the console) and returns its result; its feedback goes to said. */
    private int run(Entity entity, String command) {
        said.clear();
        ServerLevel level = host.server.m_129783_();
        // Permission level 4 lets this source run every command under test. A null entity gives a
        // source with no player, which is how the console cases are made.
        return host.commands.performPrefixedCommand(new CommandSourceStack(c -> said.add(c.getString()), entity, level,
            host.server, Vec3.f_82478_, 4), command);
    }

    private int asPlayer(String command) {
        return run(host.player(), command);
    }

    private ServerPlayer player() {
        return host.player();
    }

    /**
     * Hollow starts at a clean level 1. Full progression, plus the key O and Evolve button steps,
     * moves the evolution stage to 1, and the first return undoes that. A second return finds no
     * earlier stage and gives 0.
     */
    @Test
    void raceCommandSetsRaceAndProgressionAndReturnsEvolution() {
        assertEquals(List.of("Race for " + name + " set to Hollow with a clean level 1 profile."), host.run("/bleachrace hollow"));
        assertEquals(List.of("Race progression for " + name + " set to 100%."), host.run("/bleachrace progression max"));
        host.run("key O");
        host.run("button Evolve");
        assertEquals(1, PlayerRaceHandler.getEvolutionStage(player()));
        assertEquals(1, asPlayer("/bleachrace evolution previous " + name));
        assertEquals(List.of("Evolution for " + name + " returned to Hollow."), said);
        assertEquals(0, asPlayer("/bleachrace evolution previous"));
        assertEquals(List.of("There is no previous evolution to return to."), said);
        // From the console, progression reset has no player to act on unless one is named, so it
        // returns 0.
        assertEquals(0, run(null, "/bleachrace progression reset"));
        assertEquals(List.of("Specify a player when running this command from the console."), said);
    }

    /**
     * Hollow starts at level 1, so add 5 gives 6, remove 3 gives 3, and set 20 gives 20.
     */
    @Test
    void levelCommandAddsRemovesSetsWithinRange() {
        host.run("/bleachrace hollow");
        assertEquals(List.of("Bleach level for " + name + " set to 6."), host.run("/bleachlevel add 5"));
        assertEquals(List.of("Bleach level for " + name + " set to 3."), host.run("/bleachlevel remove 3"));
        assertEquals(List.of("Bleach level for " + name + " set to 20."), host.run("/bleachlevel set 20 " + name));
        assertEquals(20, PlayerRaceHandler.getSkillLevel(player()));
        // The argument's upper bound of 200 rejects 500 before the handler runs, as the parser's
        // own message shows.
        assertEquals(0, asPlayer("/bleachlevel set 500"));
        assertEquals(List.of("Integer must not be more than 200, found 500"), said);
        // Level add from the console is refused with a player-only message, and the check below
        // shows that the level stays at 20.
        assertEquals(0, run(null, "/bleachlevel add 1"));
        assertEquals(List.of("This command must be run by a player."), said);
        assertEquals(20, PlayerRaceHandler.getSkillLevel(player()));
    }

    /**
     * Shikai starts at level 1, so add 2 reports level 3. Bankai add 3 reports level 4, and unlock
     * raises Bankai to level 15, 100% and mastered.
     */
    @Test
    void progressCommandReportsAddsUnlocksAndResetsShikaiAndBankai() {
        host.run("/bleachrace shinigami");
        assertEquals(List.of("Shikai progress for " + name + ": level 3 (0%)."), host.run("/bleachprogress shikai add 2"));
        assertEquals(List.of("Bankai progress for " + name + ": level 4 (0%), mastered: no."), host.run("/bleachprogress bankai add 3"));
        assertEquals(List.of("Bankai directly unlocked for " + name + "."), host.run("/bleachprogress bankai unlock"));
        assertEquals(List.of("Bankai progress for " + name + ": level 15 (100%), mastered: yes."), host.run("/bleachprogress bankai status"));
        // Resetting Shikai resets Bankai too, which then reads level 1, 0% and not mastered.
        assertEquals(List.of("Shikai and dependent Bankai progress reset for " + name + "."), host.run("/bleachprogress shikai reset"));
        assertEquals(List.of("Bankai progress for " + name + ": level 1 (0%), mastered: no."), host.run("/bleachprogress bankai status"));
        assertEquals(List.of("Bankai progress reset for " + name + "."), host.run("/bleachprogress bankai reset"));
        // The add amount is bounded at 5, so 6 fails at parsing and Shikai stays at level 1.
        assertEquals(0, asPlayer("/bleachprogress shikai add 6"));
        assertEquals(List.of("Integer must not be more than 5, found 6"), said);
        assertEquals(List.of("Shikai progress for " + name + ": level 1 (0%)."), host.run("/bleachprogress shikai status"));
    }

    /**
     * Completing the Mugetsu quest unlocks Dangai as well, and resetting Dangai clears both flags,
     * as the check after each step shows.
     */
    @Test
    void questCommandCompletesAndResetsDangaiAndMugetsu() {
        host.run("/bleachrace shinigami");
        assertEquals(1, asPlayer("/bleachquest mugetsu complete"));
        assertEquals(List.of("Mugetsu quest completed for " + name + "."), said);
        assertTrue(DangaiTrainingHandler.isDangaiUnlocked(player()) && DangaiTrainingHandler.isMugetsuUnlocked(player()));
        assertEquals(1, asPlayer("/bleachquest dangai reset " + name));
        assertEquals(List.of("Dangai quest reset for " + name + "."), said);
        assertFalse(DangaiTrainingHandler.isDangaiUnlocked(player()) || DangaiTrainingHandler.isMugetsuUnlocked(player()));
        assertEquals(0, run(null, "/bleachquest dangai complete"));
        assertEquals(List.of("Specify a player when running this command from the console."), said);
    }

    /**
     * Forms reset turns the Bankai item in slot 3 into RYUJIN_JAKKA and takes the mask off the
     * head. It returns the mask to the inventory without the BleachAutoActivatedMask and
     * BleachMaskMastery tags, and the race stays. subList(0, 1) checks only the first feedback
     * line.
     */
    @Test
    void resetCommandSealsFormsStripsMaskAndWipesCharacterOnlyWhenConfirmed() {
        host.run("/bleachrace shinigami");
        player().m_150109_().m_6836_(3, new ItemStack(Bleach_mod.RYUJIN_JAKKA_BANKAI.get()));
        ItemStack mask = new ItemStack(Bleach_mod.HOLLOW_MASK.get());
        mask.m_41784_().m_128379_("BleachAutoActivatedMask", true);
        mask.m_41784_().m_128405_("BleachMaskMastery", 40);
        player().m_8061_(EquipmentSlot.HEAD, mask);
        assertEquals(List.of("Bleach forms and transformation progress reset for " + name + "."), host.run("/bleachreset forms").subList(0, 1));
        assertEquals(Bleach_mod.RYUJIN_JAKKA.get(), player().m_150109_().m_8020_(3).m_41720_());
        assertTrue(player().m_6844_(EquipmentSlot.HEAD).m_41619_());
        ItemStack returned = IntStream.range(0, player().m_150109_().m_6643_()).mapToObj(player().m_150109_()::m_8020_)
            .filter(s -> s.m_150930_(Bleach_mod.HOLLOW_MASK.get())).findFirst().orElseThrow();
        assertFalse(returned.m_41783_().m_128441_("BleachAutoActivatedMask") || returned.m_41783_().m_128441_("BleachMaskMastery"));
        assertTrue(PlayerRaceHandler.hasRace(player()));

        // Without confirm, the character reset does not parse, so nothing is wiped.
        assertEquals(0, asPlayer("/bleachreset character"));
        assertEquals(List.of("Unknown or incomplete command"), said);
        assertTrue(PlayerRaceHandler.hasRace(player()));
        // Holding ZANGETSU and pressing B while sneaking sheathes it, which the client data
        // records under this player's UUID.
        player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.ZANGETSU.get()));
        host.run("key B sneak");
        assertFalse(ClientSheathedZanpakutouData.get(player().m_20148_()).m_41619_());
        // The confirmed reset removes the race and also clears the client's sheathed-blade record.
        assertEquals(List.of("Bleach character completely reset for " + name + "."), host.run("/bleachreset character confirm").subList(0, 1));
        assertFalse(PlayerRaceHandler.hasRace(player()));
        assertTrue(ClientSheathedZanpakutouData.get(player().m_20148_()).m_41619_(), "no client still shows the sheathed blade");
    }

    /**
     * An unfused player fails every stage change. After level 60 and a use of the Hogyoku placed
     * in slot f_35977_, status shows the first form at 0/100.
     */
    @Test
    void hogyokuCommandReportsAndStepsStagesOfAFusedPlayer() {
        host.run("/bleachrace shinigami");
        assertEquals(0, asPlayer("/bleachhogyoku stage next"));
        assertEquals(List.of(name + " is not fused with the Hogyoku."), said);
        host.run("/bleachlevel set 60");
        player().m_150109_().m_6836_(player().m_150109_().f_35977_, new ItemStack(Bleach_mod.HOGYOKU.get()));
        host.run("use");
        assertEquals(List.of("Hogyoku for " + name + ": Fused Form (1st form), progress 0/100."), host.run("/bleachhogyoku status"));
        assertEquals(List.of("Hogyoku for " + name + " changed to Chrysalis Form (2nd form)."), host.run("/bleachhogyoku stage next"));
        assertEquals(List.of("Hogyoku for " + name + " changed to Fused Form (1st form)."), host.run("/bleachhogyoku stage previous " + name));
        assertEquals(0, asPlayer("/bleachhogyoku stage previous"));
        assertEquals(List.of("You are already in the first Hogyoku form."), said);
        // Three steps from the first form reach the final one, and a fourth is refused.
        // getHogyokuStage then reports 3, so the first form counts as stage 0 and there are four
        // forms.
        host.run("/bleachhogyoku stage next");
        host.run("/bleachhogyoku stage next");
        host.run("/bleachhogyoku stage next");
        assertEquals(List.of("You are already in the final Hogyoku form."), host.run("/bleachhogyoku stage next"));
        assertEquals(3, PlayerRaceHandler.getHogyokuStage(player()));
    }

    /**
     * A second player is built, added to the player list and announced with a login event before
     * any command names it.
     */
    @Test
    void turningCooldownsOffClearsEveryOnlinePlayersCooldowns() {
        ServerPlayer other = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.randomUUID(), "Other"));
        host.server.m_6846_().add(other);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        host.run("/bleachrace shinigami");
        host.run("/bleachrace shinigami Other");
        host.run("/bleachlevel set 5");
        host.run("/bleachlevel set 5 Other");
        host.run("key H");
        host.run("/bleachmask mastery max");
        host.run("key N");
        host.run("key N sneak");
        // The second player's skill use and both ActivateMaskPacket calls, false then true, go
        // straight to the packet handlers with a Context for that player.
        UseSkillPacket.handle(new UseSkillPacket(other.m_20154_()), () -> new NetworkEvent.Context(other));
        run(other, "/bleachmask mastery max");
        ActivateMaskPacket.handle(new ActivateMaskPacket(false), () -> new NetworkEvent.Context(other));
        ActivateMaskPacket.handle(new ActivateMaskPacket(true), () -> new NetworkEvent.Context(other));
        // Both players must hold cooldown keys before the switch, or the checks after it would
        // prove nothing.
        assertTrue(player().getPersistentData().m_128441_("BleachUseSkillCooldownUntil"));
        assertTrue(other.getPersistentData().m_128441_("BleachUseSkillCooldownUntil"));
        assertTrue(other.getPersistentData().m_128441_("BleachActivateMaskCooldownUntil"));

        assertEquals(List.of("cooldowns = true"), host.run("/bleachconfig cooldowns"));
        // Switching cooldowns off removes both cooldown keys from both players and clears the
        // client's mask cooldown, so key N then puts the mask on without waiting.
        assertEquals(List.of("cooldowns = false"), host.run("/bleachconfig cooldowns false"));
        for (ServerPlayer p : List.of(player(), other)) {
            assertFalse(p.getPersistentData().m_128441_("BleachUseSkillCooldownUntil"));
            assertFalse(p.getPersistentData().m_128441_("BleachActivateMaskCooldownUntil"));
        }
        assertTrue(host.client.renderGui(1.0F).text.stream().noneMatch(line -> line.startsWith("Activate Mask")), "the client's mask cooldown is cleared too");
        host.run("key N");
        assertTrue(player().m_6844_(EquipmentSlot.HEAD).m_150930_(Bleach_mod.HOLLOW_MASK.get()), "the mask goes on at once");
        assertEquals(List.of("unique-hogyoku-owner = false"), host.run("/bleachconfig unique-hogyoku-owner false"));
        assertFalse(HogyokuExtractionData.get(host.server).onlyOnePlayerWithTheHogyoku());
        assertEquals(List.of("unique-hogyoku-owner = false"), host.run("/bleachconfig unique-hogyoku-owner"));
    }

    /**
     * reiatsu-costs starts true. One change through the command reads as false both from the level
     * m_129783_ returns and from Soul Society, and leaves cooldowns on. Setting cooldowns to true
     * keeps a running cooldown; only setting false removes it.
     */
    @Test
    void gameRulesAreStoredOnTheServerReadByEveryLevelAndOnlySwitchingOffClears() {
        ServerLevel soulSociety = host.server.m_129880_(BleachDimensions.SOUL_SOCIETY);
        assertTrue(BleachGameRules.reiatsuCostsEnabled(soulSociety));
        assertEquals(List.of("reiatsu-costs = false"), host.run("/bleachconfig reiatsu-costs false"));
        assertFalse(BleachGameRules.reiatsuCostsEnabled(host.server.m_129783_()));
        assertFalse(BleachGameRules.reiatsuCostsEnabled(soulSociety));
        assertEquals(List.of("reiatsu-costs = false"), host.run("/bleachconfig reiatsu-costs"));
        assertTrue(BleachGameRules.cooldownsEnabled(soulSociety));

        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 5");
        host.run("key H");
        // key H leaves a positive BleachUseSkillCooldownUntil to compare against after each
        // switch.
        long until = player().getPersistentData().m_128454_("BleachUseSkillCooldownUntil");
        assertTrue(until > 0);
        BleachGameRules.setCooldownsEnabled(host.server, true);
        assertEquals(until, player().getPersistentData().m_128454_("BleachUseSkillCooldownUntil"));
        BleachGameRules.setCooldownsEnabled(host.server, false);
        assertFalse(BleachGameRules.cooldownsEnabled(soulSociety));
        assertFalse(player().getPersistentData().m_128441_("BleachUseSkillCooldownUntil"));
    }

    /**
     * Brings the mask on by setting m_21153_ to 4 and then 20, one tick apart, for up to 300
     * rounds (600 ticks), and stops as soon as the head slot holds the mask.
     */
    @Test
    void maskMasteryMaxBindsTheWornAutoMaskAndResetRemovesIt() {
        host.run("/bleachrace shinigami");
        for (int i = 0; i < 300 && !wearsMask(); i++) {
            player().m_21153_(4.0F);
            host.tick(1);
            player().m_21153_(20.0F);
            host.tick(1);
        }
        // An auto-activated mask starts without Curse of Binding. Mastery max adds it at level 1
        // and sets mastery to 100, and mastery reset takes the mask off.
        ItemStack mask = player().m_6844_(EquipmentSlot.HEAD);
        assertTrue(mask.m_41783_().m_128471_("BleachAutoActivatedMask"));
        assertEquals(0, mask.getEnchantmentLevel(Enchantments.BINDING_CURSE));
        assertEquals(List.of("Mask Mastery set to 100%."), host.run("/bleachmask mastery max"));
        assertEquals(1, player().m_6844_(EquipmentSlot.HEAD).getEnchantmentLevel(Enchantments.BINDING_CURSE));
        assertEquals(100, HollowMaskActivationHandler.getMaskMasteryValue(player()));
        assertEquals(List.of("Mask Mastery set to 0%."), host.run("/bleachmask mastery reset"));
        assertFalse(wearsMask());
        assertEquals(0, run(null, "/bleachmask mastery max"));
        assertEquals(List.of("This command must be run by a player."), said);
    }

    /**
     * True only when the head slot holds HOLLOW_MASK; it is the exit check of the loop above.
     */
    private boolean wearsMask() {
        return player().m_6844_(EquipmentSlot.HEAD).m_150930_(Bleach_mod.HOLLOW_MASK.get());
    }
}
