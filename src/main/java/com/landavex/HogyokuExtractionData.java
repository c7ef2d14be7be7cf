/*
 * Keeps two world-wide flags in the server's saved data under one name: whether Hogyoku extraction
 * is limited to a single player, and whether extraction has already happened. get loads or creates
 * the instance, load and m_7176_ convert it to and from NBT, and both setters mark the data dirty
 * so the change is saved.
 */
package com.landavex;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** World saved data tracking whether the Hogyoku was extracted and whether only one player may hold it. */
public final class HogyokuExtractionData extends SavedData {
    private static final String DATA_NAME = "bleach_mod_hogyoku_extraction";
    private boolean onlyOnePlayerWithTheHogyoku = true;
    private boolean extractedInWorld;

    public static HogyokuExtractionData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(HogyokuExtractionData::load, HogyokuExtractionData::new, DATA_NAME);
    }

    public static HogyokuExtractionData load(CompoundTag tag) {
        HogyokuExtractionData data = new HogyokuExtractionData();
        // The limit flag is read only when present, so data without that key keeps the default of
        // true, whereas a missing extraction flag reads as false.
        if (tag.m_128441_("OnlyOnePlayerWithTheHogyoku")) {
            data.onlyOnePlayerWithTheHogyoku = tag.m_128471_("OnlyOnePlayerWithTheHogyoku");
        }
        data.extractedInWorld = tag.m_128471_("ExtractedInWorld");
        return data;
    }

    public boolean onlyOnePlayerWithTheHogyoku() { return onlyOnePlayerWithTheHogyoku; }
    /**
     * Extraction is blocked only when the one-player limit is on and an extraction already
     * happened; for example, limit true with extracted true gives false, and every other pair
     * gives true.
     */
    public boolean canExtract() { return !onlyOnePlayerWithTheHogyoku || !extractedInWorld; }

    public void markExtracted() {
        extractedInWorld = true;
        m_77762_();
    }

    public void setOnlyOnePlayerWithTheHogyoku(boolean value) {
        onlyOnePlayerWithTheHogyoku = value;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("OnlyOnePlayerWithTheHogyoku", onlyOnePlayerWithTheHogyoku);
        tag.m_128379_("ExtractedInWorld", extractedInWorld);
        return tag;
    }
}
