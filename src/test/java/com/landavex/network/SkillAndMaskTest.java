/*
 * Covers the remaining key bindings through a Host server and its client: H casts the selected
 * hado, N wears or removes the hollow mask, Z with Kyoka Suigetsu picks and applies a disguise, O
 * opens the race menu and M opens portals. It also checks the race selection screen and what the
 * client learns of race and sheathed sword. Tests send key and button strings through host.run.
 * They read Reiatsu, slots and tags on the server side, and HUD text, the open screen and button
 * labels on the client side. evolveByMenu performs a single evolution through the menu.
 */
package com.landavex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientPlayerRaceData;
import com.landavex.client.ClientSheathedZanpakutouData;
import com.landavex.client.RaceSelectionScreen;
import com.landavex.entity.GargantaEntity;
import com.landavex.entity.SenkaimonEntity;
import com.landavex.item.ZanpakutouDisguiseHandler;
import com.landavex.player.PlayerRaceHandler;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

import standin.Host;

/** N3 skills (H), N4 mask (N), N5 Kyoka disguise, N6 menu (O), N7 portals (M), N8 race selection, N9 client sync. */
class SkillAndMaskTest {
    private final Host host = Host.start();

    private ServerPlayer shinigami(int level, Item held) {
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set " + level);
        // A null item leaves the main hand empty.
        host.player().m_21008_(InteractionHand.MAIN_HAND, held == null ? ItemStack.f_41583_ : new ItemStack(held));
        return host.player();
    }

    private List<String> hud() {
        return host.client.renderGui(1.0F).text;
    }

    private List<String> buttons() {
        // Each child of the open screen is cast to Button, so this works only on screens made of
        // buttons and fails when no screen is open.
        return host.client.f_91080_.children().stream().map(b -> ((Button) b).getMessage().getString()).toList();
    }

    private void evolveByMenu() {
        host.run("/bleachrace progression max");
        host.run("key O");
        host.run("button Evolve");
    }

    private static int count(ServerPlayer player, Item item) {
        int count = 0;
        // Counts slots holding the item, not how many items there are, over every slot the
        // inventory reports.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            count += player.m_150109_().m_8020_(slot).m_150930_(item) ? 1 : 0;
        }
        return count;
    }

    private <T extends Entity> T nearest(Class<T> type) {
        ServerPlayer player = host.player();
        // Gives the first entity of the type in the player's box grown by 8 blocks, not the
        // closest; get(0) throws when there is none, which the last portal test relies on to show
        // a Garganta exists.
        return player.m_9236_().m_6443_(type, player.m_20191_().m_82400_(8.0D), e -> true).get(0);
    }

    @Test
    void keyHCastsTheSelectedHadoAndSyncsItsCooldown() {
        ServerPlayer player = shinigami(5, null);
        int full = PlayerRaceHandler.getReiatsu(player);
        host.run("key H");
        // Hado #1 at level 5 costs 8 Reiatsu and starts a 4s cooldown.
        assertEquals(full - 8, PlayerRaceHandler.getReiatsu(player));
        assertTrue(hud().contains("Hado #1 Sho: 4s"));
        host.run("key H");
        // The second press falls inside that cooldown and takes no Reiatsu.
        assertEquals(full - 8, PlayerRaceHandler.getReiatsu(player), "the client waits for the cooldown");
    }

    @Test
    void skillsFromIndexSevenNeedAModSwordAndRyujinJakkaIsOne() {
        ServerPlayer player = shinigami(29, null);
        // At level 29, sneak R moves the selected skill to Hado #32 Okasen.
        assertEquals(List.of("[action bar] Skill: Hado #32 Okasen"), host.run("key R sneak"));
        int full = PlayerRaceHandler.getReiatsu(player);
        // With an empty hand the cast is refused and nothing is spent.
        assertEquals(List.of("[action bar] Hado #32 Okasen requires a mod sword"), host.run("key H"));
        assertEquals(full, PlayerRaceHandler.getReiatsu(player));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get()));
        assertEquals(List.of(), host.run("key H"));
        // With Ryujin Jakka's shikai held, it costs 36 and starts an 8s cooldown.
        assertEquals(full - 36, PlayerRaceHandler.getReiatsu(player));
        assertTrue(hud().contains("Hado #32 Okasen: 8s"));
    }

    @Test
    void keyNPutsTheMaskOnAndSneakNTakesItOffUntilTheCooldownEnds() {
        ServerPlayer player = shinigami(20, null);
        host.run("/bleachmask mastery max");
        host.run("key N");
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).m_150930_(Bleach_mod.HOLLOW_MASK.get()));
        host.tick(1);
        // Health is set to 10 one tick after the mask goes on; 12 ticks at one point per 6 ticks
        // gives 12.
        player.m_21153_(10.0F);
        host.tick(12);
        assertEquals(12.0F, player.m_21223_(), "the mask's regeneration heals a point every 6 ticks");
        host.run("key N sneak");
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).m_41619_());
        // Removing the mask starts a 30s cooldown, so the next N leaves the head empty.
        assertTrue(hud().contains("Activate Mask: 30s"));
        host.run("key N");
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).m_41619_());
    }

    @Test
    void sneakNByAnAdjuchasLeavesOneMaskWorn() {
        host.run("/bleachrace hollow");
        ServerPlayer player = host.player();
        evolveByMenu();
        evolveByMenu();
        assertTrue(PlayerRaceHandler.isAdjuchasEvolved(player));
        host.tick(1);
        // Three sneak N presses in a row must still leave the mask on the head with exactly one
        // slot holding it.
        for (int press = 0; press < 3; press++) {
            host.run("key N sneak");
        }
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).m_150930_(Bleach_mod.HOLLOW_MASK.get()));
        assertEquals(1, count(player, Bleach_mod.HOLLOW_MASK.get()), "the worn mask is the inventory's only one");
    }

    @Test
    void kyokaDisguiseIsChosenOnItsScreenAppliedWithZAndClearedWithZ() {
        ServerPlayer player = shinigami(1, Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
        // Sneak Z opens the disguise screen; the second item it draws is noted and a click at 40,
        // 30 must pick it and close the screen.
        assertEquals(List.of("[screen opened] ZanpakutouDisguiseSelectionScreen"), host.run("key Z sneak"));
        Item second = host.client.renderGui(1.0F).items.get(1).m_41720_();
        host.client.f_91080_.m_6375_(40.0D, 30.0D, 0);
        assertNull(host.client.f_91080_);
        host.run("key Z");
        // Plain Z writes that item's registry id into the held sword's tag.
        assertEquals(BuiltInRegistries.f_257033_.m_7981_(second).toString(),
            player.m_21205_().m_41783_().m_128461_(ZanpakutouDisguiseHandler.DISGUISE_ITEM_TAG));
        host.run("key Z");
        // A second Z removes the tag.
        assertFalse(player.m_21205_().m_41784_().m_128441_(ZanpakutouDisguiseHandler.DISGUISE_ITEM_TAG));
    }

    @Test
    void keyOOpensTheMenuWithTheRaceStatsAndEvolveOnlyWhenReady() {
        // Without a race, key O opens nothing.
        assertEquals(List.of(), host.run("key O"), "no menu without a race");
        host.run("/bleachrace hollow");
        host.run("/bleachlevel set 12");
        assertEquals(List.of("[screen opened] BleachMenuScreen"), host.run("key O"));
        assertTrue(hud().containsAll(List.of("Race: Hollow", "Level: 12")));
        // No Evolve button until progression is filled; the screen is closed before it is opened
        // again.
        assertFalse(buttons().contains("Evolve"));
        host.client.f_91080_.m_7379_();
        host.run("/bleachrace progression max");
        host.run("key O");
        assertTrue(buttons().contains("Evolve"));
    }

    @Test
    void keyMByAHollowOpensAGargantaAhead() {
        host.run("/bleachrace hollow");
        assertEquals(List.of("[action bar] Garganta opened"), host.run("key M"));
        GargantaEntity garganta = nearest(GargantaEntity.class);
        double dx = garganta.m_20185_() - host.player().m_20185_();
        double dz = garganta.m_20189_() - host.player().m_20189_();
        // The Garganta stands 2.35 blocks from the player, measured in x and z only.
        assertEquals(2.35D, Math.sqrt(dx * dx + dz * dz), 1.0E-6D);
    }

    @Test
    void gargantaNeedsShinigamiLevelThirtyOtherwiseSenkaimon() {
        shinigami(29, null);
        // Below level 30 a shinigami cannot select Garganta, and plain M summons a Senkaimon.
        assertEquals(List.of("[action bar] Garganta requires Shinigami level 30 or the Hollow race"), host.run("key M sneak"));
        assertEquals(List.of("[action bar] Senkaimon summoned"), host.run("key M"));
        // The Senkaimon is removed before the level change.
        nearest(SenkaimonEntity.class).m_146870_();
        host.run("/bleachlevel set 30");
        assertEquals(List.of("[action bar] Selected portal: Garganta"), host.run("key M sneak"));
        assertEquals(List.of("[action bar] Garganta opened"), host.run("key M"));
        nearest(GargantaEntity.class);
    }

    @Test
    void raceSelectionScreenSetsTheFirstChosenRaceOnly() {
        ServerPlayer player = host.player();
        // The packet sent to the host player opens the selection screen on its client.
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenRaceSelectionScreenPacket());
        assertTrue(host.client.f_91080_ instanceof RaceSelectionScreen);
        host.run("button Hollow");
        assertNull(host.client.f_91080_);
        assertTrue(PlayerRaceHandler.isHollow(player));
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenRaceSelectionScreenPacket());
        // A second choice leaves the race as Hollow.
        host.run("button shinigami");
        assertTrue(PlayerRaceHandler.isHollow(player));
    }

    @Test
    void raceAndSheathedSwordReachTheClient() {
        UUID id = host.player().m_20148_();
        host.run("/bleachrace hollow");
        evolveByMenu();
        // One evolution makes the client see this UUID as a Gillian.
        assertTrue(ClientPlayerRaceData.isGillian(id));
        ServerPlayer player = shinigami(1, Bleach_mod.ZANGETSU.get());
        assertTrue(ClientPlayerRaceData.isShinigami(id));
        // Sneak B sheathes the sword and the client sees it; plain B draws it again, the client
        // entry becomes empty, and exactly one slot still holds Zangetsu.
        host.run("key B sneak");
        assertTrue(ClientSheathedZanpakutouData.get(id).m_150930_(Bleach_mod.ZANGETSU.get()));
        host.run("key B");
        assertTrue(ClientSheathedZanpakutouData.get(id).m_41619_());
        assertEquals(1, count(player, Bleach_mod.ZANGETSU.get()));
    }
}
