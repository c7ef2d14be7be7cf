// Stand-in for the host class net.minecraft.world.level.block.Blocks: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block;

public class Blocks {
}
