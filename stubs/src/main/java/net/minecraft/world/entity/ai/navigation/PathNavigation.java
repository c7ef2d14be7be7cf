// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

// Straight-line movement: no path finding, no block collision.
public class PathNavigation {
    private final Mob mob;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        this.targetPos = null;
        this.targetEntity = entity;
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        targetPos = null;
        targetEntity = null;
    }

    public boolean isDone() {
        return targetPos == null && targetEntity == null;
    }

    // Host: one step of speed x MOVEMENT_SPEED blocks toward the point, or toward the followed entity until
    // the two touch; the mob faces where it walks.
    public void tick() {
        if (targetEntity != null && (!targetEntity.m_6084_() || targetEntity.m_9236_() != mob.m_9236_())) {
            m_26573_();
        }
        if (isDone()) {
            return;
        }
        Vec3 goal = targetEntity != null ? targetEntity.m_20182_() : targetPos;
        Vec3 delta = goal.m_82546_(mob.m_20182_());
        double distance = delta.m_82553_();
        double keep = targetEntity != null ? (mob.m_20205_() + targetEntity.m_20205_()) / 2.0D : 0.0D;
        if (distance <= keep + 1.0E-4D) {
            if (targetEntity == null) {
                m_26573_();
            }
            return;
        }
        double move = Math.min(speed * mob.m_21133_(Attributes.f_22279_), distance - keep);
        if (delta.m_165924_() > 1.0E-5D) {
            float yaw = (float) Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0F;
            mob.m_146922_(yaw);
            mob.f_20883_ = yaw;
        }
        Vec3 next = mob.m_20182_().m_82549_(delta.m_82490_(move / distance));
        mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        if (targetEntity == null && move >= distance - 1.0E-4D) {
            m_26573_();
        }
    }
}
