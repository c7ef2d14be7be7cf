// Stand-in for the host class net.minecraft.world.entity.ai.goal.PanicGoal: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;

// Runs (to a random point within 5 blocks) while the mob was hurt by a mob in the last 100 ticks or is on fire.
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private double posX;
    private double posY;
    private double posZ;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        boolean recentlyHurt = mob.getLastHurtByMob() != null && mob.f_19797_ - mob.getLastHurtByMobTimestamp() <= 100;
        if (!recentlyHurt && !mob.isOnFire()) {
            return false;
        }
        RandomSource random = mob.m_217043_();
        posX = mob.m_20185_() + random.m_188503_(11) - 5;
        posY = mob.m_20186_();
        posZ = mob.m_20189_() + random.m_188503_(11) - 5;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().isDone();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(posX, posY, posZ, speedModifier);
    }
}
