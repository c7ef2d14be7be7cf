// Stand-in for the host class net.minecraft.world.entity.projectile.Projectile: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
}
