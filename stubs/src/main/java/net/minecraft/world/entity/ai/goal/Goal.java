// Stand-in for the host class net.minecraft.world.entity.ai.goal.Goal: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public enum Flag {
        ;
    }
}
