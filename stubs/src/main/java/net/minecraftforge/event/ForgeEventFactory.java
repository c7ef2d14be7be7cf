// Stand-in for the host class net.minecraftforge.event.ForgeEventFactory: only what the host's spawning uses (see README, stubs/).
package net.minecraftforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ForgeEventFactory {
    /** Posts FinalizeSpawn, runs the mob's finalizeSpawn unless cancelled; false when the spawn itself is cancelled. */
    public static boolean onFinalizeSpawn(Mob mob, ServerLevel level, MobSpawnType spawnType) {
        var difficulty = level.m_6436_(mob.m_20183_());
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(),
                mob.m_20189_(), difficulty, spawnType, null, null);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            mob.m_6518_(level, difficulty, spawnType, null, null);
        }
        return !event.isSpawnCancelled();
    }
}
