/*
 * Occasionally spawns one shinigami-type mob near a random non-spectator player in Soul Society.
 * onLevelTick gates each check, collects nearby mobs accepted by isSoulSocietyShinigami, and tells
 * chooseType which special kinds are already present so it can avoid them. The chosen type is
 * placed on the surface at a random point around the player once the mod's natural spawn rules
 * accept it. At most one mob appears per check.
 */
package com.landavex.world;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;
import com.landavex.entity.DistributorShinigamiEntity;
import com.landavex.entity.IchigoEntity;
import com.landavex.entity.RukiaEntity;
import com.landavex.entity.ShinigamiEntity;
import com.landavex.entity.YamamotoEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class SoulSocietyPopulationHandler {
	/**
	 * Only game times that are exact multiples of 400 pass the modulo gate.
	 */
	private static final int CHECK_INTERVAL_TICKS = 400;
	/**
	 * If 8 or more counted non-distributor mobs are nearby, nothing spawns unless a distributor is
	 * chosen.
	 */
	private static final int LOCAL_POPULATION_CAP = 8;
	/**
	 * The counting box extends this far past each side of the target's bounding box, about 192
	 * blocks plus the player's width per axis.
	 */
	private static final double COUNTING_RADIUS = 96D;

	private SoulSocietyPopulationHandler() {
	}

	@SubscribeEvent
	public static void onLevelTick(TickEvent.LevelTickEvent event) {
		// Runs only every CHECK_INTERVAL_TICKS in Soul Society, with a 65% chance per check
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
				|| !level.m_46472_().equals(BleachDimensions.SOUL_SOCIETY)
				|| level.m_46467_() % CHECK_INTERVAL_TICKS != 0L || level.f_46441_.m_188501_() >= 0.65f) {
			return;
		}
		// Spectators are removed so they never become spawn targets.
		List<ServerPlayer> players = level.m_6907_().stream().filter(player -> !player.m_5833_()).toList();
		if (players.isEmpty()) {
			return;
		}
		ServerPlayer target = players.get(level.f_46441_.m_188503_(players.size()));
		AABB area = target.m_20191_().m_82400_(COUNTING_RADIUS);
		List<Mob> nearby = level.m_6443_(Mob.class, area,
				SoulSocietyPopulationHandler::isSoulSocietyShinigami);
		// The distributor flag can be true only if distributors pass isSoulSocietyShinigami,
		// because nearby holds only mobs that filter accepts.
		boolean hasIchigo = nearby.stream().anyMatch(IchigoEntity.class::isInstance);
		boolean hasRukia = nearby.stream().anyMatch(RukiaEntity.class::isInstance);
		boolean hasYamamoto = nearby.stream().anyMatch(YamamotoEntity.class::isInstance);
		boolean hasDistributor = nearby.stream().anyMatch(DistributorShinigamiEntity.class::isInstance);
		EntityType<? extends Mob> type = chooseType(level, hasIchigo, hasRukia, hasYamamoto, hasDistributor);
		// This count, which leaves out distributors, is the value compared against the cap.
		int combatPopulation = (int) nearby.stream().filter(mob -> !(mob instanceof DistributorShinigamiEntity))
				.count();
		// Distributors ignore the local cap; they are not counted as combat population
		if (type == null || (type != Bleach_mod.DISTRIBUTOR_SHINIGAMI.get() && combatPopulation >= LOCAL_POPULATION_CAP)) {
			return;
		}
		// If all eight positions fail, nothing spawns until a later check.
		for (int attempt = 0; attempt < 8; attempt++) {
			// Pick a point on a ring 28 to 48 blocks around the player
			double angle = level.f_46441_.m_188500_() * Math.PI * 2D;
			double distance = 28D + level.f_46441_.m_188500_() * 20D;
			BlockPos column = BlockPos.m_274561_(target.m_20185_() + Math.cos(angle) * distance, target.m_20186_(),
					target.m_20189_() + Math.sin(angle) * distance);
			if (!level.m_46805_(column)) {
				continue;
			}
			// The column starts at the player's height, and the heightmap then picks the real
			// spawn height, ignoring leaves.
			BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
			// Yamamoto uses its own rule check, and every other type uses the shinigami check.
			boolean allowed = type == Bleach_mod.YAMAMOTO.get()
					? BleachNaturalSpawnRules.checkYamamotoSpawnRules(Bleach_mod.YAMAMOTO.get(), level,
							MobSpawnType.NATURAL, surface, level.f_46441_)
					: BleachNaturalSpawnRules.checkShinigamiSpawnRules(type, level, MobSpawnType.NATURAL, surface,
							level.f_46441_);
			if (!allowed) {
				continue;
			}
			Mob mob = type.m_20615_(level);
			if (mob == null) {
				// Another attempt would create the same type again, so the check ends here.
				return;
			}
			mob.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D,
					level.f_46441_.m_188501_() * 360F, 0F);
			if (!level.m_45786_(mob)) {
				continue;
			}
			// The mob is initialised with the difficulty at the surface before it is added.
			mob.m_6518_(level, level.m_6436_(surface), MobSpawnType.NATURAL, null, null);
			level.m_7967_(mob);
			return;
		}
	}

	private static EntityType<? extends Mob> chooseType(ServerLevel level, boolean hasIchigo, boolean hasRukia,
			boolean hasYamamoto, boolean hasDistributor) {
		// The thresholds are cumulative over rolls 0 to 99. With no special mob nearby, the odds
		// are 2% Yamamoto, 4% Ichigo, 6% Rukia, 35% distributor and 53% plain shinigami. A roll
		// for a kind that is already present falls through: a roll of 1 with Yamamoto nearby gives
		// Ichigo if Ichigo is absent.
		int roll = level.f_46441_.m_188503_(100);
		if (roll < 2 && !hasYamamoto) {
			return Bleach_mod.YAMAMOTO.get();
		}
		if (roll < 6 && !hasIchigo) {
			return Bleach_mod.ICHIGO.get();
		}
		if (roll < 12 && !hasRukia) {
			return Bleach_mod.RUKIA.get();
		}
		if (roll < 47 && !hasDistributor) {
			return Bleach_mod.DISTRIBUTOR_SHINIGAMI.get();
		}
		return Bleach_mod.SHINIGAMI.get();
	}

	private static boolean isSoulSocietyShinigami(Mob mob) {
		return mob instanceof ShinigamiEntity || mob instanceof IchigoEntity || mob instanceof RukiaEntity
				|| mob instanceof YamamotoEntity;
	}
}
