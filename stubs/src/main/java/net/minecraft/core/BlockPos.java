// Stand-in for the host class net.minecraft.core.BlockPos: only what the mod uses (see README, stubs/).
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static class MutableBlockPos extends BlockPos {
    }
}
