// Stand-in for the host class net.minecraft.world.entity.MobSpawnType: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    SPAWNER,
    SPAWN_EGG,
    COMMAND
}
