// Stand-in for the host class net.minecraft.world.entity.ai.goal.target.TargetGoal: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

// Keeps the mob's target while it lives, stays within follow range and (when it must be seen) is not out
// of sight for longer than 60 ticks; stopping clears the target.
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        if (!canAttack(target, false)) {
            return false;
        }
        if (mustSee) {
            unseenTicks = canSee(target) ? 0 : unseenTicks + 1;
            return unseenTicks <= m_183277_(60);
        }
        return true;
    }

    @Override
    public void m_8056_() {
        unseenTicks = 0;
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
    }

    protected double getFollowDistance() {
        return mob.m_21133_(Attributes.f_22277_);
    }

    protected boolean canAttack(LivingEntity target, boolean checkSight) {
        if (target == null || target == mob || !target.m_6084_() || target.m_5833_()) {
            return false;
        }
        double range = getFollowDistance();
        return mob.m_20280_(target) <= range * range && (!checkSight || canSee(target));
    }

    protected boolean canSee(LivingEntity target) {
        return mob.m_9236_().m_45547_(new ClipContext(mob.m_146892_(), target.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mob)).m_6662_() == HitResult.Type.MISS;
    }
}
