// Stand-in for the host class net.minecraft.world.entity.SpawnPlacements: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public class SpawnPlacements {
    public enum Type {
        ;
    }
    public interface SpawnPredicate<T extends Entity> {
    }
}
