// Stand-in for the host class net.minecraft.world.entity.ai.goal.RandomStrollGoal: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    /**
     * Here x and z shift -10 to 10 at fixed height; the game searches spots up to 7 blocks higher
     * or lower.
     */
    @Override
    public boolean m_8036_() {
        RandomSource random = mob.m_217043_();
        if (random.m_188503_(120) != 0) {
            return false;
        }
        wantedX = mob.m_20185_() + random.m_188503_(21) - 10;
        wantedY = mob.m_20186_();
        wantedZ = mob.m_20189_() + random.m_188503_(21) - 10;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().isDone();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
