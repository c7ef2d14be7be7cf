/*
 * Carries one tick count from server to client, where BleachClientEvents.setSakanadeConfusionTicks
 * stores it. encode writes the count with m_130130_, and decode reads it with m_130242_ and passes
 * it back through the same constructor. handle queues the work and hands it to ClientHandler only
 * on the client dist.
 */
package com.landavex.network;

import com.landavex.client.BleachClientEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells a confused player how many ticks its movement stays inverted.
 */
public class SyncSakanadeConfusionPacket {
    private final int confusionTicks;

    /**
     * A negative count becomes 0, so -5 is sent as 0; decode also goes through here, so the client
     * never stores a negative value.
     */
    public SyncSakanadeConfusionPacket(int confusionTicks) {
        this.confusionTicks = Math.max(0, confusionTicks);
    }

    public static void encode(SyncSakanadeConfusionPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.confusionTicks);
    }

    public static SyncSakanadeConfusionPacket decode(FriendlyByteBuf buffer) {
        return new SyncSakanadeConfusionPacket(buffer.m_130242_());
    }

    public static void handle(SyncSakanadeConfusionPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // On a server dist unsafeRunWhenOn does nothing, so ClientHandler and BleachClientEvents
        // are not loaded there.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(message)));
        context.setPacketHandled(true);
    }

    /**
     * Keeps the client-only call in a nested class that is only reached through DistExecutor on
     * the client.
     */
    private static final class ClientHandler {
        private static void handle(SyncSakanadeConfusionPacket message) {
            BleachClientEvents.setSakanadeConfusionTicks(message.confusionTicks);
        }
    }
}
