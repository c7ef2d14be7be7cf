// Stand-in for the host class net.minecraft.world.entity.projectile.ItemSupplier: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
}
