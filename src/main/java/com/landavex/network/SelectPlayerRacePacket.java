/*
 * Sends a chosen race name from client to server, where it is applied only to a player who has no
 * race yet. Once hasRace is true, further requests of this type do nothing, so this packet can set
 * a race only once.
 */
package com.landavex.network;

import com.landavex.player.PlayerRaceHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SelectPlayerRacePacket {
    private final String race;

    public SelectPlayerRacePacket(String race) {
        // A null race becomes the empty string, so encode always has a string to write.
        this.race = race == null ? "" : race;
    }

    public static void encode(SelectPlayerRacePacket message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.race);
    }

    public static SelectPlayerRacePacket decode(FriendlyByteBuf buffer) {
        return new SelectPlayerRacePacket(buffer.m_130136_(16));
    }

    public static void handle(SelectPlayerRacePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Players who already have a race are ignored, with no message.
            if (player != null && !PlayerRaceHandler.hasRace(player)) {
                PlayerRaceHandler.setRace(player, message.race);
            }
        });
        context.setPacketHandled(true);
    }
}
