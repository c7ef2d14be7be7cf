// Stand-in for the host class net.minecraft.client.renderer.texture.TextureAtlas: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
