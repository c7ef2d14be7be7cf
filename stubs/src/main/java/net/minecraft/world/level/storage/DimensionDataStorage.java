// Stand-in for the host class net.minecraft.world.level.storage.DimensionDataStorage: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
