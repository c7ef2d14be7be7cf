// Stand-in for the host class net.minecraftforge.event.entity.living.MobSpawnEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.living;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The FinalizeSpawn constructor drops its position, difficulty, spawn type and spawn data
 * arguments, which Forge's event keeps and returns from getters.
 */
public class MobSpawnEvent extends LivingEvent {
    private final Mob mob;
    private final ServerLevelAccessor level;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.mob = mob;
        this.level = level;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    /** Cancelling skips the mob's finalizeSpawn; setSpawnCancelled(true) keeps the mob out of the level. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty,
                MobSpawnType spawnType, Object spawnData, CompoundTag spawnTag) {
            super(mob, level);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }

        public void setSpawnCancelled(boolean spawnCancelled) {
            this.spawnCancelled = spawnCancelled;
        }
    }
}
