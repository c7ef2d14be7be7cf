// Stand-in for the host class net.minecraft.world.item.BlockItem: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

public class BlockItem extends Item {
}
