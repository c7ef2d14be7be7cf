/*
 * Server-to-client message that starts a Zangetsu scene on the client for a given entity id and
 * duration in ticks. The two ints are written and read in the same order. The handler forwards
 * them to BleachClientEvents.startZangetsuScene only on the client distribution.
 */
package com.landavex.network;

import com.landavex.client.BleachClientEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class StartZangetsuScenePacket {
    /**
     * The id is sent as a plain int and is not checked here; resolving it to an entity is left to
     * startZangetsuScene.
     */
    private final int entityId;
    private final int durationTicks;

    public StartZangetsuScenePacket(int entityId, int durationTicks) {
        this.entityId = entityId;
        this.durationTicks = durationTicks;
    }

    public static void encode(StartZangetsuScenePacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.m_130130_(message.durationTicks);
    }

    public static StartZangetsuScenePacket decode(FriendlyByteBuf buffer) {
        // The first read becomes entityId and the second becomes durationTicks, because arguments
        // are evaluated left to right, matching encode.
        return new StartZangetsuScenePacket(buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(StartZangetsuScenePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            BleachClientEvents.startZangetsuScene(message.entityId, message.durationTicks)
        ));
        // Handled is set right away, while the client call runs later in the queued task.
        context.setPacketHandled(true);
    }
}
