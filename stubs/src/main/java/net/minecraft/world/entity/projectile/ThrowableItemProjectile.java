// Stand-in for the host class net.minecraft.world.entity.projectile.ThrowableItemProjectile: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.projectile;

public abstract class ThrowableItemProjectile extends ThrowableProjectile implements ItemSupplier {
}
