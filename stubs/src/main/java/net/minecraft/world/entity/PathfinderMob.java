// Stand-in for the host class net.minecraft.world.entity.PathfinderMob: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
