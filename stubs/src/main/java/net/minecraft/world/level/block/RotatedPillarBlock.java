// Stand-in for the host class net.minecraft.world.level.block.RotatedPillarBlock: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block;

public class RotatedPillarBlock extends Block {
}
