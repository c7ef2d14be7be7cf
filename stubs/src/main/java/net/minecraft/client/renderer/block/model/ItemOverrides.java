// Stand-in for the host class net.minecraft.client.renderer.block.model.ItemOverrides: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
}
