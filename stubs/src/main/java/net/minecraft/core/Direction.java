// Stand-in for the host class net.minecraft.core.Direction: only what the mod uses (see README, stubs/).
package net.minecraft.core;

public enum Direction {
    ;
    public enum Axis {
        ;
    }
}
