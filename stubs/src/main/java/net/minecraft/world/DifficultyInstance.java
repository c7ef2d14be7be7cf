// Stand-in for the host class net.minecraft.world.DifficultyInstance: only what the mod uses (see README, stubs/).
package net.minecraft.world;

public class DifficultyInstance {
}
