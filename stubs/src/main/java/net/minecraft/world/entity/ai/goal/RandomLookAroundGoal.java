// Stand-in for the host class net.minecraft.world.entity.ai.goal.RandomLookAroundGoal: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * With chance 0.02 per check, turns the mob to look along a random horizontal direction for a
 * while.
 */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double relX;
    private double relZ;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_217043_().m_188501_() < 0.02F;
    }

    @Override
    public boolean m_8045_() {
        return lookTime >= 0;
    }

    @Override
    public void m_8056_() {
        double angle = Math.PI * 2.0D * mob.m_217043_().m_188500_();
        relX = Math.cos(angle);
        relZ = Math.sin(angle);
        lookTime = m_183277_(20 + mob.m_217043_().m_188503_(20));
    }

    @Override
    public void m_8037_() {
        lookTime--;
        Vec3 eye = mob.m_146892_();
        mob.m_21563_().setLookAt(eye.f_82479_ + relX, eye.f_82480_, eye.f_82481_ + relZ, 10.0F, 40.0F);
    }
}
