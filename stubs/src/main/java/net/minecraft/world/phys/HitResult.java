// Stand-in for the host class net.minecraft.world.phys.HitResult: only what the mod uses (see README, stubs/).
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        ;
    }
}
