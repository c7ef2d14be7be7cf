// Stand-in for the host class net.minecraft.world.level.block.Blocks: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block f_50016_ = register("air");
    public static final Block f_49990_ = register("water");
    public static final Block f_50080_ = register("obsidian");
    public static final Block f_50752_ = register("bedrock");
    /**
     * The blocks from here on never enter BuiltInRegistries.BLOCK, unlike the game, where every
     * block in this class is registered.
     */
    public static final Block f_50126_ = new Block("f_50126_");
    public static final Block f_50009_ = new RotatedPillarBlock("f_50009_");
    public static final Block f_152497_ = new Block("f_152497_");
    public static final Block f_152559_ = new Block("f_152559_");
    public static final Block f_271115_ = new Block("f_271115_");
    public static final Block f_271170_ = new Block("f_271170_");
    public static final Block f_50333_ = new Block("f_50333_");
    public static final Block f_50403_ = new Block("f_50403_");
    public static final Block f_50470_ = new Block("f_50470_");
    public static final Block f_50471_ = new Block("f_50471_");
    public static final Block f_50472_ = new Block("f_50472_");
    public static final Block f_50542_ = new Block("f_50542_");
    public static final Block f_50714_ = new Block("f_50714_");
    public static final Block f_50717_ = new Block("f_50717_");
    public static final Block f_50723_ = new Block("f_50723_");
    public static final Block f_50729_ = new Block("f_50729_");

    private static Block register(String id) {
        Block block = new Block(id);
        BuiltInRegistries.BLOCK.register(new ResourceLocation(id), block);
        return block;
    }

    // Host: the block under an id; an id that no block has yet gets a plain block registered under it.
    public static Block byId(ResourceLocation id) {
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            BuiltInRegistries.BLOCK.register(id, new Block(id.m_135815_()));
        }
        return BuiltInRegistries.BLOCK.get(id);
    }
}
