/*
 * Exercises the zanpakutou release key and the ability keys through a Host server, using slash
 * commands, key presses and, once, a packet handled directly. Helpers set the race and held sword,
 * and knowingTheNameOf also runs the meditation dialogue so that release is allowed. Ability tests
 * then compare target health with armour-reduced damage and check applied effects, the cooldown
 * kept in the player's persistent data and the line the client HUD draws for it. The last test
 * shows the abilities share one cooldown and a Reiatsu cost, each of which /bleachconfig can
 * switch off.
 */
package com.landavex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;
import com.landavex.player.PlayerRaceHandler;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;

import standin.Host;

/** N1 release chain (key G) and N2 zanpakutou abilities (keys Z / X / C), one family each, and their shared rules. */
class ReleaseAndAbilityTest {
    private final Host host = Host.start();

    private ServerPlayer shinigamiHolding(Item item) {
        host.run("/bleachrace shinigami");
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.sync();
        return host.player();
    }

    /** A shinigami of level 15 holding the sealed sword, whose name meditation revealed (P8). */
    private ServerPlayer knowingTheNameOf(Item sealed) {
        // In Hueco Mundo: no overworld daytime population attacks the shinigami during the spirit scene.
        host.player().m_8999_(host.server.m_129880_(BleachDimensions.HUECO_MUNDO), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        ServerPlayer player = shinigamiHolding(sealed);
        // Level 15 and 5 shikai progress come before key J; the answer button must then get a
        // reply containing the name, and 61 ticks pass before the player is handed back.
        host.run("/bleachlevel set 15");
        host.run("/bleachprogress shikai add 5");
        host.run("key J");
        assertTrue(host.run("button What your name?").get(0).contains("My name is"));
        host.tick(61);
        return player;
    }

    private LivingEntity summon(String id, double distance) {
        return (LivingEntity) host.summon(id, distance);
    }

    private List<String> hud() {
        // The HUD is rendered at partial tick 1.0 and its drawn text lines are returned.
        return host.client.renderGui(1.0F).text;
    }

    @Test
    void keyGReleasesZangetsuAndSneakGSealsIt() {
        ServerPlayer player = knowingTheNameOf(Bleach_mod.ZANGETSU.get());
        host.run("key G");
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()));
        // The same key while sneaking seals the sword again.
        host.run("key G sneak");
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.ZANGETSU.get()));
    }

    @Test
    void releaseStepsNeedTheNameAndEachUnlock() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.HYORINMARU.get());
        // Without the name, G is refused and the sword stays sealed.
        assertEquals(List.of("You must learn your zanpakutou's name first."), host.run("key G"));
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.HYORINMARU.get()));
        player = knowingTheNameOf(Bleach_mod.ZANGETSU.get());
        host.run("key G");
        // Once shikai is out, the next G is refused for lack of Bankai.
        assertEquals(List.of("You have not mastered Bankai yet."), host.run("key G"));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.TENSA_ZANGETSU.get()));
        // Holding Tensa Zangetsu, G is refused for Dangai and the held item does not change.
        assertEquals(List.of("You must complete Zangetsu's final training to access Dangai."), host.run("key G"));
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.TENSA_ZANGETSU.get()));
    }

    @Test
    void zangetsuShikaiWaveHitsHollowOnceAndSetsCooldown() {
        ServerPlayer player = knowingTheNameOf(Bleach_mod.ZANGETSU.get());
        host.run("key G");
        LivingEntity hollow = summon("bleach_mod:hollow", 5);
        // Game time before the key press, the base from which the stored cooldown end is measured.
        long castAt = player.m_9236_().m_46467_();
        host.run("key Z");
        host.tick(6);
        // 12 less the Hollow's 2 armour points: 12 * (1 - 0.4 / 25)
        assertEquals(30.0F - 11.808F, hollow.m_21223_(), 0.001F);
        // 260 ticks is 13 seconds at 20 ticks a second, and the HUD still shows 13s six ticks
        // after the cast.
        assertEquals(castAt + 260, player.getPersistentData().m_128454_("BleachGetsugaCooldownUntil"));
        assertEquals("Getsuga Tenshou", player.getPersistentData().m_128461_("BleachGetsugaCooldownLabel"));
        assertTrue(hud().contains("Getsuga Tenshou: 13s"));
    }

    @Test
    void hyorinmaruShikaiFreezesMobsAround() {
        shinigamiHolding(Bleach_mod.HYORINMARU_SHIKAI.get());
        LivingEntity hollow = summon("bleach_mod:hollow", 3);
        host.run("key Z");
        // The freeze lands at amplifier 255 on a hollow 3 blocks away, with a 13s cooldown.
        assertEquals(255, hollow.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(hud().contains("Soten ni Zase: 13s"));
    }

    @Test
    void sodeNoShirayukiShikaiFreezesAndHurtsAtTheAimPoint() {
        shinigamiHolding(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get());
        LivingEntity brute = summon("bleach_mod:hollow_brute", 12);
        host.run("key Z");
        // 34 less the Brute's 8 armour points: 34 * (1 - 1.6 / 25)
        assertEquals(60.0F - 31.824F, brute.m_21223_(), 0.001F);
        // Sode no Shirayuki's freeze has amplifier 3, far below Hyorinmaru's 255.
        assertEquals(3, brute.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(hud().contains("Some no Mai, Tsukishiro: 11s"));
    }

    @Test
    void sakanadeShikaiInvertsAConfusedPlayersInput() {
        // A second player named Gin is placed three blocks along x with yaw 90, made a shinigami
        // by name, and casts by handling the packet with its own context; the host player's input
        // is what gets checked.
        host.server.setDifficulty(Difficulty.PEACEFUL);
        ServerPlayer caster = new ServerPlayer(host.server, host.player().m_284548_(), new GameProfile(UUID.randomUUID(), "Gin"));
        ServerPlayer self = host.player();
        caster.m_7678_(self.m_20185_() + 3.0D, self.m_20186_(), self.m_20189_(), 90.0F, 0.0F);
        host.server.m_6846_().add(caster);
        host.run("/bleachrace shinigami Gin");
        caster.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.SAKANADE_SHIKAI.get()));
        CastGetsugaPacket.handle(new CastGetsugaPacket(caster.m_20154_()), () -> new NetworkEvent.Context(caster));
        // Confusion lasts 120 ticks: input is still inverted after 119 and normal after 120.
        host.tick(119);
        assertEquals(-1.0F, pressForward(), "confusion still holds after 119 of 120 ticks");
        host.tick(1);
        assertEquals(1.0F, pressForward());
    }

    /** The forward impulse the client's movement input ends with when forward is pressed. */
    private float pressForward() {
        LocalPlayer local = host.localPlayer();
        // The forward impulse is set to 1 with the two key flags true and false, and then the
        // input event is posted.
        local.input.f_108567_ = 1.0F;
        local.input.f_108568_ = true;
        local.input.f_108569_ = false;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, local.input));
        // The second flag must be true exactly when the impulse came out negative, so inversion
        // flips flag and impulse together.
        assertEquals(local.input.f_108567_ < 0, local.input.f_108569_);
        return local.input.f_108567_;
    }

    @Test
    void kyokaSuigetsuShikaiTogglesItsHypnosis() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
        host.run("key Z");
        // Each Z flips one flag in the player's persistent data, on and then off.
        assertTrue(player.getPersistentData().m_128471_("BleachKyokaSuigetsuActive"));
        host.run("key Z");
        assertFalse(player.getPersistentData().m_128471_("BleachKyokaSuigetsuActive"));
    }

    @Test
    void nozarashiShikaiStrengthensTheCaster() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.NOZARASHI_SHIKAI.get());
        host.run("key Z");
        // The effect has amplifier 1 for 300 ticks, the 15 seconds the HUD shows.
        assertEquals(1, player.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals(300, player.m_21124_(MobEffects.f_19600_).m_19557_());
        assertTrue(hud().contains("Nozarashi Strength: 15s"));
    }

    @Test
    void ryujinJakkaShikaiBurnsAlongItsLine() {
        shinigamiHolding(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
        LivingEntity brute = summon("bleach_mod:hollow_brute", 6);
        host.run("key Z");
        // 35 damage against the Brute's 8 armour gets the floor of one fifth, 1.6: 35 * 0.936 =
        // 32.76, leaving 27.24 of 60.
        assertEquals(60.0F - 35.0F * (1.0F - 1.6F / 25.0F), brute.m_21223_(), 0.001F);
        assertTrue(brute.isOnFire());
        assertTrue(hud().contains("Taimatsu: 12s"));
    }

    @Test
    void arrancarReleasesMurcielagoAndFiresCeroOscuras() {
        host.run("/bleachrace hollow");
        for (int stage = 1; stage <= 2; stage++) {
            // Each round fills progression and evolves through the menu; two rounds reach
            // Adjuchas.
            host.run("/bleachrace progression max");
            host.run("key O");
            host.run("button Evolve");
        }
        ServerPlayer player = host.player();
        assertTrue(PlayerRaceHandler.isAdjuchasEvolved(player));
        host.tick(1);
        // The head item is copied into the inventory and the head slot emptied; a tick later the
        // player counts as Arrancar.
        player.m_150109_().m_36054_(player.getItemBySlot(EquipmentSlot.HEAD).m_41777_());
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.tick(1);
        assertTrue(PlayerRaceHandler.isArrancarEvolved(player));
        // The hotbar slot holding sealed Murcielago becomes the selected one; if several hold it,
        // the last one found wins.
        for (int slot = 0; slot < 9; slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())) {
                player.m_150109_().f_35977_ = slot;
            }
        }
        host.run("key G");
        assertTrue(player.m_21205_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get()));
        LivingEntity gillian = summon("bleach_mod:gillian", 8);
        host.run("key Z");
        // Gillian's 220 health less 45 at the 2.8 armour floor: 45 * 0.888 = 39.96, leaving
        // 180.04.
        assertEquals(220.0F - 45.0F * (1.0F - 2.8F / 25.0F), gillian.m_21223_(), 0.001F);
        assertTrue(hud().contains("Cero Oscuras: 9s"));
    }

    @Test
    void abilitiesShareOneCooldownAndPayReiatsuUnderTheGameRules() {
        ServerPlayer player = shinigamiHolding(Bleach_mod.ZANGETSU_SHIKAI.get());
        int full = PlayerRaceHandler.getReiatsu(player);
        host.run("key Z");
        // Z costs 20; X right after is held back by the shared cooldown and costs nothing.
        assertEquals(full - 20, PlayerRaceHandler.getReiatsu(player));
        host.run("key X");
        assertEquals(full - 20, PlayerRaceHandler.getReiatsu(player), "the burst waits for the shared cooldown");
        host.run("/bleachconfig cooldowns false");
        host.run("key X");
        // With cooldowns off, X goes through for 32 more and no cooldown end is stored.
        assertEquals(full - 52, PlayerRaceHandler.getReiatsu(player));
        assertFalse(player.getPersistentData().m_128441_("BleachGetsugaCooldownUntil"));
        host.run("key Z");
        // Z again costs 20, for 72 in all.
        assertEquals(full - 72, PlayerRaceHandler.getReiatsu(player));
        // C costs 45, is refused and takes nothing.
        assertEquals(List.of("[action bar] Not enough Reiatsu (cost: 45)."), host.run("key C"));
        assertEquals(full - 72, PlayerRaceHandler.getReiatsu(player));
        host.run("/bleachconfig reiatsu-costs false");
        // With costs off, C runs with no message and still takes nothing.
        assertEquals(List.of(), host.run("key C"));
        assertEquals(full - 72, PlayerRaceHandler.getReiatsu(player));
    }
}
