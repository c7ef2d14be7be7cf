// Stand-in for the host class net.minecraft.world.phys.Vec3: only what the mod uses (see README, stubs/).
package net.minecraft.world.phys;

public class Vec3 {
}
