/*
 * Turns a client's empty close message into a call to ShikaiMeditationHandler.closeMeditation for
 * the sending player, run on the server's main thread through enqueueWork.
 */
package com.landavex.network;

import com.landavex.player.ShikaiMeditationHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent when the meditation screen closes. No payload.
 */
public class CloseMeditationScreenPacket {

    public static void encode(CloseMeditationScreenPacket message, FriendlyByteBuf buffer) {
    }

    public static CloseMeditationScreenPacket decode(FriendlyByteBuf buffer) {
        return new CloseMeditationScreenPacket();
    }

    public static void handle(CloseMeditationScreenPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Work queued here runs later on the main thread, where player state may be changed.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sender, or when m_5833_ is true for it, the work returns without closing
            // anything.
            if (player == null || player.m_5833_()) {
                return;
            }
            ShikaiMeditationHandler.closeMeditation(player);
        });
        context.setPacketHandled(true);
    }
}
