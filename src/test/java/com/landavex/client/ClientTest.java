/*
 * Drives a running client and server through keys, commands and button clicks, then checks what
 * the client shows: key bindings, HUD text, the camera during the spirit scene, inverted movement
 * input and which players get drawn. JUnit builds a new instance for each test method, so each
 * test gets a fresh Host. Tests steer it with host.run, which returns a list of resulting
 * messages, and with host.tick. The helpers set up a held item, a second player and a counted
 * render. hold is static so the other client tests can reuse it.
 */
package com.landavex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.entity.ZangetsuSpiritEntity;
import com.landavex.network.CastGetsugaPacket;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** K1-K5: key mappings, HUD, the spirit-scene camera, Sakanade's inverted input and hiding, on the client. */
class ClientTest {
    private final Host host = Host.start();

    @Test
    void twelveKeyMappingsAreRegisteredAndPressesReachTheServer() {
        List<KeyMapping> registered = host.client.f_91066_.keyMappings;
        for (char key : "ZXCVGHRNOMJB".toCharArray()) {
            // GLFW letter codes run in alphabet order, so the offset from 'A' picks the code: 'Z'
            // gives GLFW_KEY_A + 25, which is GLFW_KEY_Z.
            KeyMapping mapping = KeyMapping.byKey(GLFW.GLFW_KEY_A + key - 'A');
            assertTrue(registered.contains(mapping) && mapping.getName().startsWith("key.bleach_mod."), "key " + key);
        }
        // The mod may have no binding beyond the twelve letters, so the prefix count must be
        // exactly 12.
        assertEquals(12, registered.stream().filter(k -> k.getName().startsWith("key.bleach_mod.")).count());
        // Without a race R and O send nothing; J has no race check and the server answers.
        assertEquals(List.of(), host.run("key R"));
        assertEquals(List.of(), host.run("key O"));
        assertTrue(host.run("key J").get(0).contains("15"));
        // Once a race is set, R reports a skill on the action bar and O opens the menu screen.
        host.run("/bleachrace hollow");
        assertTrue(host.run("key R").get(0).startsWith("[action bar] Skill: "));
        assertEquals(List.of("[screen opened] BleachMenuScreen"), host.run("key O"));
    }

    @Test
    void hudDrawsReiatsuAndTheGetsugaCooldown() {
        // With no race and nothing held, the HUD draws no text.
        assertEquals(List.of(), hud());
        host.run("/bleachrace shinigami");
        hold(host, Bleach_mod.ZANGETSU_SHIKAI.get());
        assertEquals(List.of("Reiatsu: 100 / 100"), hud());
        host.run("key Z");
        // One cast costs 20 of the 100 Reiatsu and starts a cooldown shown in whole seconds.
        assertEquals(List.of("Reiatsu: 80 / 100", "Getsuga Tenshou: 13s"), hud());
    }

    @Test
    void hudFollowsTheCooldownRulesHidesForScreensAndHiddenGuiAndShowsTheHogyokuBar() {
        host.run("/bleachrace shinigami");
        hold(host, Bleach_mod.ZANGETSU_SHIKAI.get());
        host.run("key Z");
        // The second press falls inside the cooldown, so Reiatsu stays at 80 rather than dropping
        // to 60.
        host.run("key Z");
        assertEquals(List.of("Reiatsu: 80 / 100", "Getsuga Tenshou: 13s"), hud());
        // The server clears every cooldown and sends 0; the client's own game rule stays on.
        host.run("/bleachconfig cooldowns false");
        assertEquals(List.of("Reiatsu: 80 / 100"), hud());
        host.run("key Z");
        // With cooldowns off, the cast goes through at once (80 - 20 = 60) and no cooldown line is
        // drawn.
        assertEquals(List.of("Reiatsu: 60 / 100"), hud());
        // With this option set the HUD draws nothing at all; it is reset so the rest of the test
        // sees the HUD again.
        host.client.f_91066_.f_92062_ = true;
        assertEquals(List.of(), hud());
        host.client.f_91066_.f_92062_ = false;
        host.run("/bleachlevel set 60");
        hold(host, Bleach_mod.HOGYOKU.get());
        // At level 60, using the held Hogyoku starts its bar, which is drawn first at 0%.
        host.run("use");
        assertEquals("Hogyoku: 0%", hud().get(0));
        host.run("key O");
        // Opening the menu screen with O hides the bar.
        assertFalse(hud().contains("Hogyoku: 0%"));
    }

    @Test
    void spiritSceneAfterTheNameRevealLocksTheCameraOnTheSpirit() {
        host.server.setDifficulty(Difficulty.PEACEFUL);
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 15");
        hold(host, Bleach_mod.ZANGETSU.get());
        host.run("/bleachprogress shikai add 5");
        host.run("key J");
        List<String> told = host.run("button What your name?");
        assertTrue(told.contains("<Zangetsu> My name is Zangetsu."), told.toString());
        assertTrue(told.contains("[screen closed] MeditationScreen"));
        Entity spirit = host.player().m_9236_().entities().stream()
            .filter(e -> e instanceof ZangetsuSpiritEntity).findFirst().orElseThrow();
        // The 90 passed here is where the view must come back to once the scene ends.
        host.player().m_146922_(90.0F);
        // One tick lets the client pick up the scene and turn the view toward the spirit.
        host.tick(1);
        LocalPlayer local = host.localPlayer();
        // The spirit stands 3 blocks along +Z at foot height: yaw 0, looking down at its middle.
        assertEquals(0.0F, local.m_146908_(), 0.5F);
        assertTrue(local.m_146909_() > 5.0F);
        // After 60 more ticks the lock is over and the view is back at the 90 set before the
        // scene.
        host.tick(60);
        assertEquals(90.0F, local.m_146908_(), 0.01F);
    }

    @Test
    void sakanadeConfusionInvertsForwardMovementUntilItRunsOut() {
        host.server.setDifficulty(Difficulty.PEACEFUL);
        // The caster stands two blocks from the host player, inside the 8-block reach.
        ServerPlayer caster = join("Caster");
        host.run("/bleachrace shinigami Caster");
        // Only the caster holds the Sakanade shikai; the input checked is the host player's.
        caster.m_150109_().m_6836_(caster.m_150109_().f_35977_, new ItemStack(Bleach_mod.SAKANADE_SHIKAI.get()));
        // The caster's client sends its NORMAL cast; the server confuses players within 8 blocks.
        CastGetsugaPacket.handle(new CastGetsugaPacket(caster.m_20154_()), () -> new NetworkEvent.Context(caster));
        Input input = host.localPlayer().input;
        // The press is set by hand before each tick, because the inversion rewrites these same
        // fields.
        pressForward(input);
        host.tick(1);
        // Under confusion, forward becomes -1 and the two flags swap.
        assertEquals(-1.0F, input.f_108567_);
        assertTrue(input.f_108569_ && !input.f_108568_);
        // After 120 more ticks the confusion has run out, so the same press stays forward.
        host.tick(120);
        pressForward(input);
        host.tick(1);
        assertEquals(1.0F, input.f_108567_);
        assertTrue(input.f_108568_ && !input.f_108569_);
    }

    @Test
    void soulsAreHiddenFromHumansAndKyokaInvisibilityHidesHandAndModel() {
        ServerPlayer other = join("Ghost");
        other.m_6469_(other.m_269291_().m_269425_(), 1000.0F);
        assertTrue(ClientPlayerRaceData.isSoul(other.m_20148_()));
        // A client-side player is built for the other player so it can be drawn through the player
        // renderer.
        AbstractClientPlayer ghost = new AbstractClientPlayer(host.client.f_91073_, other.m_36316_()) {
        };
        // A human viewer records no render passes for a soul; as a Shinigami, the same viewer sees
        // it.
        assertEquals(0, render(ghost));
        host.run("/bleachrace shinigami");
        assertTrue(render(ghost) > 0);

        hold(host, Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
        assertTrue(render(host.localPlayer()) > 0);
        host.run("key C");
        assertTrue(host.player().m_20145_());
        // The Forge bus returns true when an event is cancelled, so the hand is not drawn; the
        // player model then records no passes either.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderHandEvent()));
        assertEquals(0, render(host.localPlayer()));
    }

    /**
     * Returns the text lines one GUI render draws, which is empty when the HUD shows nothing.
     */
    private List<String> hud() {
        return host.client.renderGui(1.0F).text;
    }

    /** Puts the item in the player's selected hotbar slot. */
    static void hold(Host host, Item item) {
        ServerPlayer player = host.player();
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, new ItemStack(item));
        host.sync();
    }

    /** A second player logs in two blocks from the first. */
    private ServerPlayer join(String name) {
        ServerPlayer first = host.player();
        // nameUUIDFromBytes gives the same UUID for the same name, so each name maps to one
        // player.
        ServerPlayer player = new ServerPlayer(host.server, first.m_284548_(),
            new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        player.m_7678_(first.m_20185_() + 2.0D, first.m_20186_(), first.m_20189_(), 0.0F, 0.0F);
        // The player is added to the player list and the login event is posted, so handlers
        // subscribed to it run for this player as for a real login.
        host.server.m_6846_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private static void pressForward(Input input) {
        // Sets the state the test reads as a plain forward press: 1.0F, with the first flag on and
        // the second off.
        input.f_108567_ = 1.0F;
        input.f_108568_ = true;
        input.f_108569_ = false;
    }

    /** Renders a player through the player renderer; returns the number of passes recorded. */
    private int render(AbstractClientPlayer player) {
        MultiBufferSource.Recorder buffer = new MultiBufferSource.Recorder();
        // Passes are counted from the recorder, so a hidden player gives 0.
        host.client.getEntityRenderDispatcher().render(player, 0.0F, new PoseStack(), buffer, 15728880);
        return buffer.passes.size();
    }
}
