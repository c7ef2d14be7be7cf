// Stand-in for the host class net.minecraft.world.entity.projectile.ItemSupplier: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack m_7846_();
}
