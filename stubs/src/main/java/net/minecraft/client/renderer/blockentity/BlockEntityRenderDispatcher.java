// Stand-in for the host class net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
