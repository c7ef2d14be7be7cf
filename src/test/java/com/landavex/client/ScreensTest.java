/*
 * Walks through each mod screen by keys and button labels, reading the drawn text back through
 * renderGui. The packets each screen sends are checked through their effect on the server. The
 * first test chains state: the player becomes a soul, chooses Shinigami, meditates, picks a
 * disguise and then evolves as a Hollow, so each step rests on the one before. The second test
 * counts ticks to show that the client's button wait ends on the same tick the server accepts the
 * next talk.
 */
package com.landavex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.network.BleachNetwork;
import com.landavex.network.OpenRaceSelectionScreenPacket;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

import standin.Host;

/** K6: the five screens open, show their state and send their packets. */
class ScreensTest {
    private final Host host = Host.start();

    @Test
    void eachScreenOpensShowsItsStateAndSendsItsPacket() {
        // A human killed becomes a soul; a Shinigami's Konso takes it to Soul Society, where J meditates.
        host.player().m_6469_(host.player().m_269291_().m_269425_(), 1000.0F);
        host.summon("bleach_mod:shinigami", 2.0D);
        host.run("interact bleach_mod:shinigami");
        assertEquals(List.of("[screen opened] SoulMeditationScreen"), host.run("key J"));
        assertTrue(screenText().contains("Meditation Level 1  0%"));
        host.run("button Focus");
        // One Focus raises the level by 50% and starts a 3-second wait on the button.
        assertTrue(screenText().containsAll(List.of("Meditation Level 1  50%", "Focus (3s)")));
        host.client.f_91080_.m_7379_();

        // Nothing in the mod sends the race selection packet: the server sends it here.
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(host::player), new OpenRaceSelectionScreenPacket());
        assertTrue(screenText().contains("Choose your race"));
        host.run("button shinigami");
        // Picking a race closes the screen, and the client's race data then shows the choice.
        assertEquals(null, host.client.f_91080_);
        assertTrue(ClientPlayerRaceData.isShinigami(host.player().m_20148_()));

        host.run("/bleachlevel set 15");
        ClientTest.hold(host, Bleach_mod.ZANGETSU.get());
        assertEquals(List.of("[screen opened] MeditationScreen"), host.run("key J"));
        // The meditation screen puts an effect on the player, and closing the screen removes it
        // again.
        assertTrue(host.player().m_21023_(MobEffects.f_19597_));
        assertTrue(screenText().contains("Shikai Progression - Level 1  0%"));
        assertTrue(host.run("button Speak with him").get(0).startsWith("<He> "));
        // One talk gives 50% and a 10-second wait, which is 200 ticks at 20 ticks per second.
        assertTrue(screenText().containsAll(List.of("Shikai Progression - Level 1  50%", "Speak with him (10s)")));
        host.client.f_91080_.m_7379_();
        assertFalse(host.player().m_21023_(MobEffects.f_19597_));

        // A click on the first slot keeps its item; the next Z sends it.
        ClientTest.hold(host, Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
        assertTrue(host.run("key Z sneak").contains("[screen opened] ZanpakutouDisguiseSelectionScreen"));
        assertTrue(screenText().contains("Choose appearance"));
        Item first = host.client.renderGui(1.0F).items.get(0).m_41720_();
        host.client.f_91080_.m_6375_(20.0D, 30.0D, 0);
        assertEquals(null, host.client.f_91080_);
        host.run("key Z");
        // The stack's tag stores the chosen item as its registry id string.
        assertEquals(BuiltInRegistries.f_257033_.m_7981_(first).toString(),
            host.player().m_21205_().m_41783_().m_128461_("BleachZanpakutouDisguiseItem"));

        host.run("/bleachrace hollow");
        host.run("/bleachrace progression max");
        host.run("key O");
        assertTrue(screenText().containsAll(List.of("Race: Hollow", "Level: 1", "Race Progression: 100%")));
        // Evolve closes the menu, and reopening it shows the first evolution.
        assertEquals(List.of("[screen closed] BleachMenuScreen"), host.run("button Evolve"));
        host.run("key O");
        assertTrue(screenText().contains("Evolution: Gillian"));
    }

    @Test
    void meditationButtonWaitsOutTheTalkCooldownLikeTheServer() {
        // No hostile population while the player meditates under Slowness for 200 ticks.
        host.server.setDifficulty(Difficulty.PEACEFUL);
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 15");
        ClientTest.hold(host, Bleach_mod.ZANGETSU.get());
        host.run("key J");
        host.run("button Speak with him");
        // While the wait runs the button is not offered, so the click finds nothing to press.
        assertEquals(List.of("No button: Speak with him"), host.run("button Speak with him"));
        // 199 of the 200 ticks leave 1s shown, and the 200th frees the button.
        host.tick(199);
        assertTrue(screenText().contains("Speak with him (1s)"));
        host.tick(1);
        assertTrue(host.run("button Speak with him").get(0).startsWith("<He> "));
        // Two talks at 50% each complete level 1, so progress restarts at level 2.
        assertTrue(screenText().contains("Shikai Progression - Level 2  0%"));
    }

    private List<String> screenText() {
        return host.client.renderGui(1.0F).text;
    }
}
