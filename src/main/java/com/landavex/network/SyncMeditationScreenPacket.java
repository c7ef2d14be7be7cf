/*
 * Server-to-client snapshot of meditation and bankai training state, which the client passes to
 * MeditationScreen.openOrUpdate. It holds fourteen values: one string, six ints and seven
 * booleans. The constructor stores them as given, with no defaults or clamping, unlike the menu
 * stats packet. encode and decode walk the same fixed sequence of ints, string and booleans, and
 * the handler runs the screen call only on the client distribution.
 */
package com.landavex.network;

import com.landavex.client.MeditationScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncMeditationScreenPacket {
    private final int progress;
    private final int cooldownTicks;
    /**
     * Stored as given, with no null default, so the caller supplies the exact string that encode
     * writes.
     */
    private final String zanpakutouName;
    private final boolean revealed;
    private final int bankaiProgress;
    private final boolean bankaiUnlocked;
    private final int skillLevel;
    private final boolean trialActive;
    private final boolean dangaiTrainingStarted;
    private final int tensaGetsugaUses;
    private final int tensaHits;
    private final boolean dangaiUnlocked;
    private final boolean mugetsuUnlocked;
    private final boolean holdingDangai;

    /**
     * Every argument is copied straight into its field; ranges such as progress or cooldownTicks
     * are not checked here.
     */
    public SyncMeditationScreenPacket(
        int progress,
        int cooldownTicks,
        String zanpakutouName,
        boolean revealed,
        int bankaiProgress,
        boolean bankaiUnlocked,
        int skillLevel,
        boolean trialActive,
        boolean dangaiTrainingStarted,
        int tensaGetsugaUses,
        int tensaHits,
        boolean dangaiUnlocked,
        boolean mugetsuUnlocked,
        boolean holdingDangai
    ) {
        this.progress = progress;
        this.cooldownTicks = cooldownTicks;
        this.zanpakutouName = zanpakutouName;
        this.revealed = revealed;
        this.bankaiProgress = bankaiProgress;
        this.bankaiUnlocked = bankaiUnlocked;
        this.skillLevel = skillLevel;
        this.trialActive = trialActive;
        this.dangaiTrainingStarted = dangaiTrainingStarted;
        this.tensaGetsugaUses = tensaGetsugaUses;
        this.tensaHits = tensaHits;
        this.dangaiUnlocked = dangaiUnlocked;
        this.mugetsuUnlocked = mugetsuUnlocked;
        this.holdingDangai = holdingDangai;
    }

    /**
     * The order goes: progress, cooldown, name, revealed, bankai progress, bankai unlocked, skill
     * level, trial active, dangai training started, tensa uses, tensa hits, dangai unlocked,
     * mugetsu unlocked and holding dangai. decode must read the same sequence. Because ints and
     * booleans are interleaved, moving one write shifts every later read.
     */
    public static void encode(SyncMeditationScreenPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.progress);
        buffer.m_130130_(message.cooldownTicks);
        buffer.m_130070_(message.zanpakutouName);
        buffer.writeBoolean(message.revealed);
        buffer.m_130130_(message.bankaiProgress);
        buffer.writeBoolean(message.bankaiUnlocked);
        buffer.m_130130_(message.skillLevel);
        buffer.writeBoolean(message.trialActive);
        buffer.writeBoolean(message.dangaiTrainingStarted);
        buffer.m_130130_(message.tensaGetsugaUses);
        buffer.m_130130_(message.tensaHits);
        buffer.writeBoolean(message.dangaiUnlocked);
        buffer.writeBoolean(message.mugetsuUnlocked);
        buffer.writeBoolean(message.holdingDangai);
    }

    public static SyncMeditationScreenPacket decode(FriendlyByteBuf buffer) {
        // The name is read with a limit of 64, twice the limit the menu stats packet uses for its
        // strings. Arguments are evaluated left to right, so each read lands in the matching
        // constructor parameter.
        return new SyncMeditationScreenPacket(
            buffer.m_130242_(),
            buffer.m_130242_(),
            buffer.m_130136_(64),
            buffer.readBoolean(),
            buffer.m_130242_(),
            buffer.readBoolean(),
            buffer.m_130242_(),
            buffer.readBoolean(),
            buffer.readBoolean(),
            buffer.m_130242_(),
            buffer.m_130242_(),
            buffer.readBoolean(),
            buffer.readBoolean(),
            buffer.readBoolean()
        );
    }

    /**
     * The screen is opened or updated only on the client distribution, inside the queued work, and
     * the packet is marked handled straight after queuing.
     */
    public static void handle(SyncMeditationScreenPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            MeditationScreen.openOrUpdate(
                message.progress,
                message.cooldownTicks,
                message.zanpakutouName,
                message.revealed,
                message.bankaiProgress,
                message.bankaiUnlocked,
                message.skillLevel,
                message.trialActive,
                message.dangaiTrainingStarted,
                message.tensaGetsugaUses,
                message.tensaHits,
                message.dangaiUnlocked,
                message.mugetsuUnlocked,
                message.holdingDangai
            )
        ));
        context.setPacketHandled(true);
    }
}
