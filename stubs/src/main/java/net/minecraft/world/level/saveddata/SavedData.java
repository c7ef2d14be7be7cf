// Stand-in for the host class net.minecraft.world.level.saveddata.SavedData: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
    }
}
