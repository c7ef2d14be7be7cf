/*
 * Carries a skill cooldown in ticks and its text label to the client. encode writes a VarInt and
 * then a UTF string, decode reads them back in that order, and the client handler passes both to
 * BleachClientEvents.
 */
package com.landavex.network;

import com.landavex.client.BleachClientEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the skill cooldown and its label to the client.
 */
public class SyncUseSkillCooldownPacket {
    private final int cooldownTicks;
    private final String cooldownLabel;

    public SyncUseSkillCooldownPacket(int cooldownTicks, String cooldownLabel) {
        // Negative counts are clamped, so -20 is sent as 0.
        this.cooldownTicks = Math.max(0, cooldownTicks);
        // A null label becomes empty, so encode always has a string to write.
        this.cooldownLabel = cooldownLabel == null ? "" : cooldownLabel;
    }

    /**
     * The write order here must match the read order in decode, or the label would be read from
     * the count's bytes.
     */
    public static void encode(SyncUseSkillCooldownPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.cooldownTicks);
        buffer.m_130070_(message.cooldownLabel);
    }

    public static SyncUseSkillCooldownPacket decode(FriendlyByteBuf buffer) {
        return new SyncUseSkillCooldownPacket(buffer.m_130242_(), buffer.m_130277_());
    }

    /**
     * As in the other sync packets, the update is queued and applied only on the client.
     */
    public static void handle(SyncUseSkillCooldownPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(message)));
        context.setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void handle(SyncUseSkillCooldownPacket message) {
            BleachClientEvents.setUseSkillCooldownTicks(message.cooldownTicks, message.cooldownLabel);
        }
    }
}
