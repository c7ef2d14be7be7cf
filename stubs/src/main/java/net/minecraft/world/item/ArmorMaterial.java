// Stand-in for the host class net.minecraft.world.item.ArmorMaterial: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

public interface ArmorMaterial {
}
