// Stand-in for the host class net.minecraft.world.level.block.state.BlockState: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block.state;

public class BlockState {
}
