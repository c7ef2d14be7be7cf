// Stand-in for the host class net.minecraft.world.entity.SpawnGroupData: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
