/*
 * Carries one player's race and progression values from server to client. The constructor turns a
 * null race into an empty string, and encode writes every field to the buffer. decode reads the
 * fields back in the same order, and handle passes the rebuilt values to ClientPlayerRaceData on
 * the client's main thread.
 */
package com.landavex.network;

import com.landavex.client.ClientPlayerRaceData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Sincroniza os dados de raça de um player para o cliente. */
public class SyncPlayerRacePacket {

    /**
     * Key under which the client stores the values; it is the first value written and read.
     */
    private final UUID playerId;
    private final String race;
    private final int evolutionStage;
    private final int vastoLordeVariant;
    private final int skillLevel;
    private final boolean dangaiUnlocked;
    private final boolean mugetsu;
    private final boolean ichigoVastoLorde;
    private final boolean hogyokuFused;
    private final int hogyokuProgress;
    private final int hogyokuStage;
    private final int reiatsu;
    private final int maxReiatsu;

    public SyncPlayerRacePacket(UUID playerId, String race, int evolutionStage, int vastoLordeVariant, int skillLevel, boolean dangaiUnlocked, boolean mugetsu, boolean ichigoVastoLorde, boolean hogyokuFused, int hogyokuProgress, int hogyokuStage, int reiatsu, int maxReiatsu) {
        this.playerId          = playerId;
        // Null becomes an empty string so encode never has to write a null string.
        this.race              = race == null ? "" : race;
        this.evolutionStage    = evolutionStage;
        this.vastoLordeVariant = vastoLordeVariant;
        this.skillLevel        = skillLevel;
        this.dangaiUnlocked    = dangaiUnlocked;
        this.mugetsu           = mugetsu;
        this.ichigoVastoLorde  = ichigoVastoLorde;
        this.hogyokuFused      = hogyokuFused;
        this.hogyokuProgress   = hogyokuProgress;
        this.hogyokuStage      = hogyokuStage;
        this.reiatsu           = reiatsu;
        this.maxReiatsu        = maxReiatsu;
    }

    /**
     * This write order is the wire format: UUID, race, three ints, four booleans, then four ints.
     * decode must read in exactly this sequence, so adding or moving a field means changing both
     * methods together.
     */
    public static void encode(SyncPlayerRacePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130070_(msg.race);
        buf.m_130130_(msg.evolutionStage);
        buf.m_130130_(msg.vastoLordeVariant);
        buf.m_130130_(msg.skillLevel);
        buf.writeBoolean(msg.dangaiUnlocked);
        buf.writeBoolean(msg.mugetsu);
        buf.writeBoolean(msg.ichigoVastoLorde);
        buf.writeBoolean(msg.hogyokuFused);
        buf.m_130130_(msg.hogyokuProgress);
        buf.m_130130_(msg.hogyokuStage);
        buf.m_130130_(msg.reiatsu);
        buf.m_130130_(msg.maxReiatsu);
    }

    public static SyncPlayerRacePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so reading inline in the constructor call
        // matches encode's order. The race read is given 16 as its length limit.
        return new SyncPlayerRacePacket(buf.m_130259_(), buf.m_130136_(16), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(SyncPlayerRacePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork defers the update to the main thread, and DistExecutor runs it only on the
        // client side. On a server the packet is just marked handled.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(msg)));
        context.setPacketHandled(true);
    }

    /**
     * Keeping the ClientPlayerRaceData call in its own nested class leaves that reference behind
     * the client-only branch above, so it is only resolved when that branch runs.
     */
    private static final class ClientHandler {
        private static void handle(SyncPlayerRacePacket msg) {
            ClientPlayerRaceData.setRace(msg.playerId, msg.race, msg.evolutionStage,
                    msg.vastoLordeVariant, msg.skillLevel, msg.dangaiUnlocked,
                    msg.mugetsu, msg.ichigoVastoLorde,
                    msg.hogyokuFused, msg.hogyokuProgress, msg.hogyokuStage,
                    msg.reiatsu, msg.maxReiatsu);
        }
    }
}
