// Stand-in for the host class net.minecraft.world.entity.ai.goal.MeleeAttackGoal: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
