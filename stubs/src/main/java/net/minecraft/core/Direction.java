// Stand-in for the host class net.minecraft.core.Direction: only what the mod uses (see README, stubs/).
package net.minecraft.core;

public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST;

    public enum Axis {
        X,
        Z
    }
}
