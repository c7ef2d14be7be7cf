// Stand-in for the host class net.minecraft.world.item.enchantment.Enchantments: only what the mod uses (see README, stubs/).
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
