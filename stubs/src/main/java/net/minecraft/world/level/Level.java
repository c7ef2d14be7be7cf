// Stand-in for the host class net.minecraft.world.level.Level: only what the mod uses (see README, stubs/).
package net.minecraft.world.level;

public abstract class Level implements LevelAccessor {
}
