// Stand-in for the host class net.minecraft.world.level.ClipContext: only what the mod uses (see README, stubs/).
package net.minecraft.world.level;

public class ClipContext {
    public enum Block {
        ;
    }
    public enum Fluid {
        ;
    }
}
