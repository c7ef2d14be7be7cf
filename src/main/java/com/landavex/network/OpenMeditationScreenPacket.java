/*
 * Routes the meditation key's message, on the server's main thread, to one of two screens
 * depending on the sender's race. PlayerRaceHandler.isSoul decides: true opens the soul screen
 * through SoulMeditationHandler, false opens the zanpakutou one through ShikaiMeditationHandler.
 */
package com.landavex.network;

import com.landavex.player.PlayerRaceHandler;
import com.landavex.player.ShikaiMeditationHandler;
import com.landavex.player.SoulMeditationHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the meditation key. A soul meditates toward becoming a Shinigami; anyone else
 * meditates with their zanpakutou. No payload.
 */
public class OpenMeditationScreenPacket {

    public static void encode(OpenMeditationScreenPacket message, FriendlyByteBuf buffer) {
    }

    public static OpenMeditationScreenPacket decode(FriendlyByteBuf buffer) {
        return new OpenMeditationScreenPacket();
    }

    public static void handle(OpenMeditationScreenPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Checked before the race lookup, so isSoul is never asked about a null sender or one
            // for which m_5833_ is true.
            if (player == null || player.m_5833_()) {
                return;
            }
            // Exactly one of the two screens opens for each message; every player that isSoul
            // rejects takes the Shikai branch.
            if (PlayerRaceHandler.isSoul(player)) {
                SoulMeditationHandler.open(player);
            } else {
                ShikaiMeditationHandler.openMeditation(player);
            }
        });
        context.setPacketHandled(true);
    }
}
