// Stand-in for the host class net.minecraft.world.entity.HumanoidArm: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public enum HumanoidArm {
    RIGHT
}
