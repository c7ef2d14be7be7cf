// Stand-in for the host class net.minecraft.client.renderer.block.model.ItemTransforms: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms f_111786_ = new ItemTransforms();
}
