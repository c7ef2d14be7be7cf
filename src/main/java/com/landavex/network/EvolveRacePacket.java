/*
 * Turns the empty Evolve message into PlayerRaceHandler.evolve for the sending player, queued onto
 * the server's main thread through enqueueWork.
 */
package com.landavex.network;

import com.landavex.player.PlayerRaceHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the menu's Evolve button. No payload.
 */
public class EvolveRacePacket {

    public static void encode(EvolveRacePacket message, FriendlyByteBuf buffer) {
    }

    public static EvolveRacePacket decode(FriendlyByteBuf buffer) {
        return new EvolveRacePacket();
    }

    public static void handle(EvolveRacePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender, or one for which m_5833_ is true, ends the work before evolve is
            // called.
            if (player == null || player.m_5833_()) {
                return;
            }
            PlayerRaceHandler.evolve(player);
        });
        // Marked handled at once, without waiting for the queued work.
        context.setPacketHandled(true);
    }
}
