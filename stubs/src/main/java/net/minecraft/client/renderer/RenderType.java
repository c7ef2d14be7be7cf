// Stand-in for the host class net.minecraft.client.renderer.RenderType: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer;

public class RenderType {
}
