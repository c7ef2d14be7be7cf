// Stand-in for the host class net.minecraft.world.entity.monster.Monster: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

public abstract class Monster extends PathfinderMob implements Enemy {
}
