// Stand-in for the host class net.minecraft.client.renderer.texture.OverlayTexture: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 0;
}
