// Stand-in for the host class net.minecraft.world.level.LevelAccessor: only what the mod uses (see README, stubs/).
package net.minecraft.world.level;

public interface LevelAccessor {
}
