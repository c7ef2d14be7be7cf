// Stand-in for the host class net.minecraft.world.entity.ai.control.LookControl: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Turns head yaw and pitch toward a stored point by capped steps, but unlike the host an idle tick
 * neither resets pitch nor swings the head back to the body.
 */
public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private float yMaxRot;
    private float xMaxRot;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24960_(Entity entity, float yMaxRot, float xMaxRot) {
        Vec3 eye = entity.m_146892_();
        setLookAt(eye.f_82479_, eye.f_82480_, eye.f_82481_, yMaxRot, xMaxRot);
    }

    public void setLookAt(double x, double y, double z, float yMaxRot, float xMaxRot) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRot = yMaxRot;
        this.xMaxRot = xMaxRot;
        this.looking = true;
    }

    // Host: turns the head toward the wanted point (at most the max rotations per tick); a look lasts one tick.
    public void tick() {
        if (!looking) {
            return;
        }
        looking = false;
        Vec3 eye = mob.m_146892_();
        double dx = wantedX - eye.f_82479_;
        double dy = wantedY - eye.f_82480_;
        double dz = wantedZ - eye.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5D) {
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            mob.f_20885_ = rotateTowards(mob.f_20885_, yaw, yMaxRot);
        }
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRot));
    }

    static float rotateTowards(float from, float to, float max) {
        float diff = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-max, Math.min(max, diff));
    }
}
