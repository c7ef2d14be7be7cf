// Stand-in for the host class net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
