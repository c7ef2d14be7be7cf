// Stand-in for the host class net.minecraft.world.entity.monster.WitherSkeleton: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.monster;

public class WitherSkeleton extends Monster {
}
