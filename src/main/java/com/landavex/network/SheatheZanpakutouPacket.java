/*
 * Carries one sheathe flag from client to server, which passes it to
 * ZanpakutouSheatheHandler.handleKey for the sender. The queued handler drops null senders and
 * those that pass the m_5833_ check.
 */
package com.landavex.network;

import com.landavex.player.ZanpakutouSheatheHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class SheatheZanpakutouPacket {
    private final boolean sheathe;

    public SheatheZanpakutouPacket(boolean sheathe) {
        this.sheathe = sheathe;
    }

    public static void encode(SheatheZanpakutouPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.sheathe);
    }

    public static SheatheZanpakutouPacket decode(FriendlyByteBuf buffer) {
        return new SheatheZanpakutouPacket(buffer.readBoolean());
    }

    public static void handle(SheatheZanpakutouPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Unlike the neighbouring packets, there is no hasRace check here, so players without
            // a race also reach handleKey.
            if (player == null || player.m_5833_()) {
                return;
            }
            // Any meaning of true versus false is left to handleKey; this class only forwards the
            // flag.
            ZanpakutouSheatheHandler.handleKey(player, packet.sheathe);
        });
        context.setPacketHandled(true);
    }
}
