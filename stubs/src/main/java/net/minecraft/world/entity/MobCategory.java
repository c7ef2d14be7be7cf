// Stand-in for the host class net.minecraft.world.entity.MobCategory: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
