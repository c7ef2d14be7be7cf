// Stand-in for the host class net.minecraftforge.event.entity.living.MobSpawnEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.living;

public class MobSpawnEvent extends LivingEvent {
    public static class FinalizeSpawn extends MobSpawnEvent {
    }
}
