// Stand-in for the host class net.minecraft.world.phys.AABB: only what the mod uses (see README, stubs/).
package net.minecraft.world.phys;

public class AABB {
}
