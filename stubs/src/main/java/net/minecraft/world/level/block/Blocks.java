// Stand-in for the host class net.minecraft.world.level.block.Blocks: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block("air");
    public static final Block f_49990_ = new Block("water");
    public static final Block f_50080_ = new Block("obsidian");
    public static final Block f_50752_ = new Block("bedrock");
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
}
