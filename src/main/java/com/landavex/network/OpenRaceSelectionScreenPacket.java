/*
 * Carries no data: when handled, it queues work on the game thread that opens the race selection
 * screen, and only on the client.
 */
package com.landavex.network;

import com.landavex.client.RaceSelectionScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Opens the race selection screen on the client. No payload.
 */
public class OpenRaceSelectionScreenPacket {

    /**
     * Writes nothing, so decode reads nothing and only builds a fresh instance.
     */
    public static void encode(OpenRaceSelectionScreenPacket message, FriendlyByteBuf buffer) {
    }

    public static OpenRaceSelectionScreenPacket decode(FriendlyByteBuf buffer) {
        return new OpenRaceSelectionScreenPacket();
    }

    /**
     * The packet is marked handled at once; the screen opens later, when the queued work runs.
     */
    public static void handle(OpenRaceSelectionScreenPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(message)));
        context.setPacketHandled(true);
    }

    /**
     * Keeps the call to the client-only screen in its own class, reached only through the
     * DistExecutor client branch.
     */
    private static final class ClientHandler {
        private static void handle(OpenRaceSelectionScreenPacket message) {
            RaceSelectionScreen.open();
        }
    }
}
