/*
 * Turns the screen button's message into ShikaiMeditationHandler.interact for the sending player,
 * queued with enqueueWork so it runs on the server's main thread.
 */
package com.landavex.network;

import com.landavex.player.ShikaiMeditationHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the meditation screen's button. No payload.
 */
public class MeditationInteractionPacket {

    public static void encode(MeditationInteractionPacket message, FriendlyByteBuf buffer) {
    }

    public static MeditationInteractionPacket decode(FriendlyByteBuf buffer) {
        return new MeditationInteractionPacket();
    }

    public static void handle(MeditationInteractionPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // No sender, or a sender for which m_5833_ is true, means interact is never called.
            if (player == null || player.m_5833_()) {
                return;
            }
            ShikaiMeditationHandler.interact(player);
        });
        // Set right after queuing, so the packet counts as handled even when the queued work
        // returns early.
        context.setPacketHandled(true);
    }
}
