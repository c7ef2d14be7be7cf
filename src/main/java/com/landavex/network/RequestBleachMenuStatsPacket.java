/*
 * Lets the client ask the server for the sender's menu stats, and the server replies with a
 * SyncBleachMenuStatsPacket sent only to that player. The request itself has no fields. The queued
 * handler reads the values from PlayerRaceHandler, HollowMaskActivationHandler and
 * SpiritualPressureHandler, and a sender without a race gets no reply at all.
 */
package com.landavex.network;

import com.landavex.item.HollowMaskActivationHandler;
import com.landavex.player.PlayerRaceHandler;
import com.landavex.player.SpiritualPressureHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestBleachMenuStatsPacket {

    /**
     * Nothing is written, and decode builds a fresh instance without reading, so the request has
     * an empty body on the wire.
     */
    public static void encode(RequestBleachMenuStatsPacket message, FriendlyByteBuf buffer) {
    }

    public static RequestBleachMenuStatsPacket decode(FriendlyByteBuf buffer) {
        return new RequestBleachMenuStatsPacket();
    }

    public static void handle(RequestBleachMenuStatsPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null && PlayerRaceHandler.hasRace(player)) {
                String race = PlayerRaceHandler.getRaceDisplayName(player);
                int progression = PlayerRaceHandler.getRaceProgression(player);
                int evolutionStage = PlayerRaceHandler.getEvolutionStage(player);
                boolean canEvolve = PlayerRaceHandler.canEvolve(player);
                int maskMastery = HollowMaskActivationHandler.getMaskMasteryValue(player);
                int skillLevel = PlayerRaceHandler.getSkillLevel(player);
                int skillXp = PlayerRaceHandler.getSkillXp(player);
                int skillXpForNextLevel = PlayerRaceHandler.getSkillXpForNextLevel(player);
                String unlockedSkill = PlayerRaceHandler.getSelectedSkillName(player);
                int spiritualPressure = SpiritualPressureHandler.getPressure(player);
                int maxSpiritualPressure = SpiritualPressureHandler.getMaxPressure(player);
                // The locals are read in a different order from the constructor's parameters:
                // maskMastery comes before progression, and canEvolve comes before evolutionStage.
                // Arguments must follow the constructor's order, not the order of the reads above.
                BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncBleachMenuStatsPacket(race, maskMastery, progression, canEvolve, evolutionStage, skillLevel,
                        skillXp, skillXpForNextLevel, unlockedSkill, spiritualPressure, maxSpiritualPressure));
            }
        });
        context.setPacketHandled(true);
    }
}
