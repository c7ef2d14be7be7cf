// Stand-in for the host class net.minecraft.world.entity.projectile.ThrowableProjectile: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Each tick: the first block or hittable entity on the motion vector is hit, then the projectile moves by
// its motion, which is then slowed by 0.99 and, unless it has no gravity, pulled down by 0.03.
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        Vec3 eye = shooter.m_146892_();
        m_6034_(shooter.m_20185_(), eye.f_82480_ - 0.1D, shooter.m_20189_());
        setOwner(shooter);
    }

    // Entity's tick, then the move by the motion through move(); drag and gravity follow.
    @Override
    public void m_8119_() {
        super.m_8119_();
        moveByMotion();
        if (m_213877_()) {
            return;
        }
        Vec3 motion = m_20184_().m_82490_(0.99D);
        if (!isNoGravity()) {
            motion = motion.m_82520_(0.0D, -0.03D, 0.0D);
        }
        m_20256_(motion);
    }

    // The first block or hittable entity on the motion vector is hit, then the projectile moves the whole way.
    @Override
    protected void move(Vec3 motion) {
        HitResult hit = findHit(motion);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
        }
        if (m_213877_()) {
            return;
        }
        Vec3 moved = m_20184_();
        if (moved.m_82556_() > 1.0E-7D) {
            m_146922_((float) Math.toDegrees(Math.atan2(moved.f_82479_, moved.f_82481_)));
            m_146926_((float) Math.toDegrees(Math.atan2(moved.f_82480_, moved.m_165924_())));
        }
        m_146884_(m_20182_().m_82549_(motion));
    }

    private HitResult findHit(Vec3 motion) {
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult block = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) {
            to = block.m_82450_();
        }
        Vec3 end = to;
        AABB area = m_20191_().m_82369_(motion).m_82400_(1.0D);
        EntityHitResult hitEntity = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : m_9236_().m_6443_(Entity.class, area, e -> e != this && m_5603_(e))) {
            var point = entity.m_20191_().m_82400_(0.3D).m_82371_(from, end);
            if (point.isPresent() && from.m_82557_(point.get()) < best) {
                best = from.m_82557_(point.get());
                hitEntity = new EntityHitResult(entity, point.get());
            }
        }
        return hitEntity != null ? hitEntity : block;
    }
}
