// Stand-in for the host class net.minecraft.world.level.saveddata.SavedData: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
