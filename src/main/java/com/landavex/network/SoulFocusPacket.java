/*
 * Turns the Focus button's message into SoulMeditationHandler.focus for the sending player, run on
 * the server's main thread through enqueueWork.
 */
package com.landavex.network;

import com.landavex.player.SoulMeditationHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the soul meditation screen's Focus button. No payload.
 */
public class SoulFocusPacket {

    public static void encode(SoulFocusPacket message, FriendlyByteBuf buffer) {
    }

    public static SoulFocusPacket decode(FriendlyByteBuf buffer) {
        return new SoulFocusPacket();
    }

    public static void handle(SoulFocusPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Stops before focus when there is no sender or m_5833_ is true for it; nothing is
            // sent back from here.
            if (player == null || player.m_5833_()) {
                return;
            }
            SoulMeditationHandler.focus(player);
        });
        context.setPacketHandled(true);
    }
}
