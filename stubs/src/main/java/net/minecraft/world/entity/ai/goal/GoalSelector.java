// Stand-in for the host class net.minecraft.world.entity.ai.goal.GoalSelector: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
