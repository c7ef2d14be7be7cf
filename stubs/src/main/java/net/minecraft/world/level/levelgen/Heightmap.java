// Stand-in for the host class net.minecraft.world.level.levelgen.Heightmap: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
