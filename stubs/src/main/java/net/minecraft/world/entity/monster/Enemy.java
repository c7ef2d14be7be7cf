// Stand-in for the host class net.minecraft.world.entity.monster.Enemy: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
