// Stand-in for the host class net.minecraft.client.renderer.entity.ItemRenderer: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
