/*
 * Carries one cooldown count in ticks from the server to the client. It travels as a VarInt, and
 * on arrival a queued handler passes it to BleachClientEvents.
 */
package com.landavex.network;

import com.landavex.client.BleachClientEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the remaining mask activation cooldown to the client.
 */
public class SyncActivateMaskCooldownPacket {
    private final int cooldownTicks;

    /**
     * Negative input becomes 0 and 5,000,000,000 becomes 2147483647; decode calls this constructor
     * with the int it read, which passes through unchanged.
     */
    public SyncActivateMaskCooldownPacket(long cooldownTicks) {
        // The server counts in longs; the client shows an int, so the value is clamped to it.
        this.cooldownTicks = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, cooldownTicks));
    }

    /**
     * A VarInt takes one byte for counts up to 127; the clamp keeps the value non-negative.
     */
    public static void encode(SyncActivateMaskCooldownPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.cooldownTicks);
    }

    public static SyncActivateMaskCooldownPacket decode(FriendlyByteBuf buffer) {
        return new SyncActivateMaskCooldownPacket(buffer.m_130242_());
    }

    /**
     * Queues the update on the main thread, runs it only on the client, and marks the packet
     * handled immediately.
     */
    public static void handle(SyncActivateMaskCooldownPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(message)));
        context.setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void handle(SyncActivateMaskCooldownPacket message) {
            BleachClientEvents.setActivateMaskCooldownTicks(message.cooldownTicks);
        }
    }
}
