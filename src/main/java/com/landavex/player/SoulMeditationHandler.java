/*
 * Server side of a soul meditation screen, usable only by soul-race players in Soul Society. Each
 * focus call made after the cooldown raises a counter kept in persistent data and starts a 60-tick
 * cooldown; the fourth completed focus clears both tags and turns the player into a Shinigami.
 * Each accepted call, including ones rejected by the cooldown, ends by sending the current state
 * to that player.
 */
package com.landavex.player;

import com.landavex.dimension.BleachDimensions;
import com.landavex.network.BleachNetwork;
import com.landavex.network.SoulMeditationStatePacket;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class SoulMeditationHandler {
    private static final String FOCUS_COUNT_TAG = "BleachSoulMeditationFocus";
    private static final String NEXT_FOCUS_TICK_TAG = "BleachSoulMeditationNextFocus";
    private static final int REQUIRED_FOCUS_COUNT = 4;
    public static final int FOCUS_COOLDOWN_TICKS = 60;

    private SoulMeditationHandler() {
    }

    public static void open(ServerPlayer player) {
        if (!PlayerRaceHandler.isSoul(player)) {
            return;
        }
        if (!player.m_9236_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY)) {
            player.m_5661_(Component.m_237113_("A wandering soul can only focus in Soul Society."), true);
            return;
        }
        sync(player, false);
    }

    public static void focus(ServerPlayer player) {
        if (!PlayerRaceHandler.isSoul(player) || !player.m_9236_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY)) {
            return;
        }
        long gameTime = player.m_9236_().m_46467_();
        long nextFocus = player.getPersistentData().m_128454_(NEXT_FOCUS_TICK_TAG);
        // During cooldown nothing advances, but the client is resent the state so it can show the
        // remaining time.
        if (gameTime < nextFocus) {
            sync(player, false);
            return;
        }

        int count = Math.min(REQUIRED_FOCUS_COUNT, player.getPersistentData().m_128451_(FOCUS_COUNT_TAG) + 1);
        player.getPersistentData().m_128405_(FOCUS_COUNT_TAG, count);
        player.getPersistentData().m_128356_(NEXT_FOCUS_TICK_TAG, gameTime + FOCUS_COOLDOWN_TICKS);
        if (count >= REQUIRED_FOCUS_COUNT) {
            // Tags are cleared before the race change so a later return to soul starts from zero.
            player.getPersistentData().m_128473_(FOCUS_COUNT_TAG);
            player.getPersistentData().m_128473_(NEXT_FOCUS_TICK_TAG);
            PlayerRaceHandler.becomeShinigamiFromSoul(player);
            sync(player, true);
            player.m_5661_(Component.m_237113_("Your spiritual focus awakened. You are now a Shinigami."), false);
            return;
        }
        sync(player, false);
    }

    private static void sync(ServerPlayer player, boolean completed) {
        int count = completed ? REQUIRED_FOCUS_COUNT
                : Math.max(0, Math.min(REQUIRED_FOCUS_COUNT,
                        player.getPersistentData().m_128451_(FOCUS_COUNT_TAG)));
        // Count 0 gives level 1 at 0%, 1 gives level 1 at 50%, 2 gives level 2 at 0%, 3 gives
        // level 2 at 50%; completion reports level 3 at 100%.
        int level = completed ? REQUIRED_FOCUS_COUNT - 1 : count / 2 + 1;
        int percent = completed ? 100 : (count % 2) * 50;
        // Remaining ticks clamped at 0; next focus 1060 at time 1000 gives 60.
        int cooldown = completed ? 0 : (int) Math.max(0L,
                player.getPersistentData().m_128454_(NEXT_FOCUS_TICK_TAG) - player.m_9236_().m_46467_());
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SoulMeditationStatePacket(level, percent, cooldown, completed));
    }
}
