// Stand-in for the host class net.minecraft.world.item.ItemStack: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

public class ItemStack {
}
