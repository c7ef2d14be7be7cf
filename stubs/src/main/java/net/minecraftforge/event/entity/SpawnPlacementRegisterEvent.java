// Stand-in for the host class net.minecraftforge.event.entity.SpawnPlacementRegisterEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

/**
 * Each call writes to SpawnPlacements at once, whereas Forge gathers registrations during the
 * event and applies them afterwards.
 */
public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation {
        OR, AND, REPLACE
    }

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.SpawnPredicate<T> old = SpawnPlacements.getPredicate(type);
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (old != null && operation == Operation.AND) {
            combined = (t, level, spawnType, pos, random) -> old.m_217080_(t, level, spawnType, pos, random)
                    && predicate.m_217080_(t, level, spawnType, pos, random);
        } else if (old != null && operation == Operation.OR) {
            combined = (t, level, spawnType, pos, random) -> old.m_217080_(t, level, spawnType, pos, random)
                    || predicate.m_217080_(t, level, spawnType, pos, random);
        }
        SpawnPlacements.register(type, placementType, heightmap, combined);
    }
}
