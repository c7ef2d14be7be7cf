// Stand-in for the host class net.minecraft.world.level.block.StainedGlassPaneBlock: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends Block {
    public StainedGlassPaneBlock(String id) {
        super(id);
    }
}
