// Stand-in for the host class net.minecraft.world.entity.projectile.ThrowableProjectile: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.projectile;

public abstract class ThrowableProjectile extends Projectile {
}
