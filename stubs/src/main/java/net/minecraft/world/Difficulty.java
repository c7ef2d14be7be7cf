// Stand-in for the host class net.minecraft.world.Difficulty: only what the mod uses (see README, stubs/).
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY
}
