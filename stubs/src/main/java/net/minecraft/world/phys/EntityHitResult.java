// Stand-in for the host class net.minecraft.world.phys.EntityHitResult: only what the mod uses (see README, stubs/).
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
