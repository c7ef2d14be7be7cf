/*
 * Tells the server whether the sender is charging reiatsu; the server passes the boolean to
 * ReiatsuChargeHandler.setCharging. Senders that are null, pass the m_5833_ check or have no race
 * are ignored, inside the enqueueWork task.
 */
package com.landavex.network;

import com.landavex.fx.ReiatsuChargeHandler;
import com.landavex.player.PlayerRaceHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetReiatsuChargingPacket {
    /**
     * True means charging is on and false means it is off. The value is passed on unchanged, so
     * the client must send the stop state as well as the start state.
     */
    private final boolean charging;

    public SetReiatsuChargingPacket(boolean charging) {
        this.charging = charging;
    }

    public static void encode(SetReiatsuChargingPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.charging);
    }

    public static SetReiatsuChargingPacket decode(FriendlyByteBuf buffer) {
        return new SetReiatsuChargingPacket(buffer.readBoolean());
    }

    public static void handle(SetReiatsuChargingPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || player.m_5833_() || !PlayerRaceHandler.hasRace(player)) {
                return;
            }
            ReiatsuChargeHandler.setCharging(player, message.charging);
        });
        // Marked handled immediately, while setCharging runs later in the queued task.
        context.setPacketHandled(true);
    }
}
