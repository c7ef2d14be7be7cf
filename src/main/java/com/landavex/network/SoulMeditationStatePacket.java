/*
 * Server-to-client record carrying a meditation level, a percentage, a cooldown in ticks and a
 * completion flag. encode writes the three ints and then the boolean, and decode reads them back
 * in the same order. On the receiving side, the handler calls SoulMeditationScreen.openOrUpdate
 * only on the client distribution, through DistExecutor.
 */
package com.landavex.network;

import com.landavex.client.SoulMeditationScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SoulMeditationStatePacket(int level, int percent, int cooldownTicks, boolean completed) {

    public static void encode(SoulMeditationStatePacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.level);
        buffer.m_130130_(message.percent);
        buffer.m_130130_(message.cooldownTicks);
        buffer.writeBoolean(message.completed);
    }

    public static SoulMeditationStatePacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the three reads fill level,
        // percent and cooldownTicks in that order, matching encode.
        return new SoulMeditationStatePacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(SoulMeditationStatePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The screen call sits in a nested supplier, so nothing client-only runs when this is
        // handled off the client distribution.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            SoulMeditationScreen.openOrUpdate(message.level, message.percent, message.cooldownTicks, message.completed)
        ));
        context.setPacketHandled(true);
    }
}
