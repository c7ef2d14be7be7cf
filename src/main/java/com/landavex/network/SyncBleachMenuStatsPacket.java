/*
 * Carries the menu stats built by RequestBleachMenuStatsPacket from server to client, where
 * BleachMenuScreen.open shows them. The constructor fills in defaults for null strings and clamps
 * the pressure pair before anything is encoded. Eleven values travel in a fixed order: two
 * strings, eight ints and one boolean. The client handler hands them to the screen unchanged.
 */
package com.landavex.network;

import com.landavex.client.BleachMenuScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncBleachMenuStatsPacket {
    private final String race;
    private final int maskMastery;
    private final int raceProgression;
    private final boolean canEvolve;
    private final int evolutionStage;
    private final int skillLevel;
    private final int skillXp;
    private final int skillXpForNextLevel;
    private final String unlockedSkill;
    private final int spiritualPressure;
    private final int maxSpiritualPressure;

    public SyncBleachMenuStatsPacket(
        String race,
        int maskMastery,
        int raceProgression,
        boolean canEvolve,
        int evolutionStage,
        int skillLevel,
        int skillXp,
        int skillXpForNextLevel,
        String unlockedSkill,
        int spiritualPressure,
        int maxSpiritualPressure
    ) {
        // A null race becomes "Unknown", so encode never gets a null string.
        this.race = race == null ? "Unknown" : race;
        this.maskMastery = maskMastery;
        this.raceProgression = raceProgression;
        this.canEvolve = canEvolve;
        this.evolutionStage = evolutionStage;
        this.skillLevel = skillLevel;
        this.skillXp = skillXp;
        this.skillXpForNextLevel = skillXpForNextLevel;
        // A null skill name becomes "Locked".
        this.unlockedSkill = unlockedSkill == null ? "Locked" : unlockedSkill;
        // Negative pressure is raised to 0.
        this.spiritualPressure = Math.max(0, spiritualPressure);
        // The maximum is never below the current value. For example, pressure -5 with max 3 gives
        // 0 and 3, and pressure 80 with max 50 gives 80 and 80.
        this.maxSpiritualPressure = Math.max(this.spiritualPressure, maxSpiritualPressure);
    }

    /**
     * The write order here must match the reads in decode one for one; adding or moving a field
     * means changing both.
     */
    public static void encode(SyncBleachMenuStatsPacket message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.race);
        buffer.m_130130_(message.maskMastery);
        buffer.m_130130_(message.raceProgression);
        buffer.writeBoolean(message.canEvolve);
        buffer.m_130130_(message.evolutionStage);
        buffer.m_130130_(message.skillLevel);
        buffer.m_130130_(message.skillXp);
        buffer.m_130130_(message.skillXpForNextLevel);
        buffer.m_130070_(message.unlockedSkill);
        buffer.m_130130_(message.spiritualPressure);
        buffer.m_130130_(message.maxSpiritualPressure);
    }

    public static SyncBleachMenuStatsPacket decode(FriendlyByteBuf buffer) {
        // Both strings are read with a limit of 32. Arguments are evaluated left to right, so the
        // reads follow the encode order: race, mastery, progression, canEvolve, stage, level, xp,
        // xp needed, skill, pressure, max.
        return new SyncBleachMenuStatsPacket(
            buffer.m_130136_(32),
            buffer.m_130242_(),
            buffer.m_130242_(),
            buffer.readBoolean(),
            buffer.m_130242_(),
            buffer.m_130242_(),
            buffer.m_130242_(),
            buffer.m_130242_(),
            buffer.m_130136_(32),
            buffer.m_130242_(),
            buffer.m_130242_()
        );
    }

    /**
     * Runs BleachMenuScreen.open only on the client distribution, after the work is queued.
     */
    public static void handle(SyncBleachMenuStatsPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            BleachMenuScreen.open(
                message.race,
                message.maskMastery,
                message.raceProgression,
                message.canEvolve,
                message.evolutionStage,
                message.skillLevel,
                message.skillXp,
                message.skillXpForNextLevel,
                message.unlockedSkill,
                message.spiritualPressure,
                message.maxSpiritualPressure
            )
        ));
        context.setPacketHandled(true);
    }
}
