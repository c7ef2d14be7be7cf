// Stand-in for the host class net.minecraft.core.Vec3i: only what the mod uses (see README, stubs/).
package net.minecraft.core;

public class Vec3i {
}
