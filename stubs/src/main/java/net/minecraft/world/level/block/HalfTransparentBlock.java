// Stand-in for the host class net.minecraft.world.level.block.HalfTransparentBlock: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block;

public class HalfTransparentBlock extends Block {
    public HalfTransparentBlock(String id) {
        super(id);
    }
}
