/*
 * Builds a unit frame for effects from one direction: from normalizes it through safeDirection,
 * crosses it with a seed axis to get right, then crosses right with forward to get up.
 */
package com.landavex.fx;

import net.minecraft.world.phys.Vec3;

public record BleachFxBasis(Vec3 forward, Vec3 right, Vec3 up) {
    public static BleachFxBasis from(Vec3 direction) {
        Vec3 forward = safeDirection(direction);
        // Past |y| 0.9 the world up nearly parallels forward and the cross product shrinks, so the
        // x axis seeds instead; forward (0,1,0) gives right (0,0,-1), then up (1,0,0).
        Vec3 upSeed = Math.abs(forward.f_82480_) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = forward.m_82537_(upSeed);
        if (right.m_82556_() < 0.0001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }
        Vec3 up = right.m_82537_(forward);
        if (up.m_82556_() < 0.0001D) {
            up = new Vec3(0.0D, 1.0D, 0.0D);
        } else {
            up = up.m_82541_();
        }
        return new BleachFxBasis(forward, right, up);
    }

    /**
     * Null, NaN, infinite or near-zero input falls back to +z instead of normalizing.
     */
    public static Vec3 safeDirection(Vec3 direction) {
        if (direction == null
            || !Double.isFinite(direction.f_82479_)
            || !Double.isFinite(direction.f_82480_)
            || !Double.isFinite(direction.f_82481_)
            || direction.m_82556_() < 0.0001D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.m_82541_();
    }
}
