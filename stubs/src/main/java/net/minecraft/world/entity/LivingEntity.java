// Stand-in for the host class net.minecraft.world.entity.LivingEntity: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
