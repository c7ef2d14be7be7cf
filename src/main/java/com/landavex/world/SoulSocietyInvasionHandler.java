/*
 * Runs an invasion check in Soul Society on a fixed tick interval. If a float draw falls below
 * INVASION_CHANCE, it picks one player and makes 1 plus m_188503_(3) attempts to place hollows on
 * the heightmap surface around them. Each attempt rolls its own type and either adds one mob or is
 * skipped. If any mob was added, every listed player in the level gets a chat message.
 */
package com.landavex.world;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class SoulSocietyInvasionHandler {
    /**
     * Compared with m_46467_ by modulo, so checks fall on multiples of 1200 ticks.
     */
    private static final int INVASION_CHECK_INTERVAL = 1200;
    /**
     * The check goes on only when m_188501_ is below 0.15; a draw at or above it skips the tick.
     */
    private static final float INVASION_CHANCE = 0.15F;

    private SoulSocietyInvasionHandler() {
    }

    // Occasionally spawns a small group of hollows around a random player in Soul Society.
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || !level.m_46472_().equals(BleachDimensions.SOUL_SOCIETY)) {
            return;
        }

        long gameTime = level.m_46467_();
        if (gameTime % INVASION_CHECK_INTERVAL != 0) {
            return;
        }

        List<ServerPlayer> players = level.m_6907_().stream().filter(player -> !player.m_5833_()).toList();
        if (players.isEmpty()) {
            return;
        }

        // The chance is drawn only after the player list is known to be non-empty, so a level with
        // no eligible players uses no draw.
        if (level.f_46441_.m_188501_() >= INVASION_CHANCE) {
            return;
        }

        ServerPlayer target = players.get(level.f_46441_.m_188503_(players.size()));
        // Each pass makes one attempt with no retry, so fewer mobs than count may appear.
        int count = 1 + level.f_46441_.m_188503_(3);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            EntityType<? extends Mob> type = chooseInvader(level);
            Mob mob = type.m_20615_(level);
            if (mob == null) {
                continue;
            }
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // Ring radius is 18 plus 10 times the draw; a draw of 0.5 gives 23 blocks from the
            // target.
            double distance = 18.0D + level.f_46441_.m_188500_() * 10.0D;
            BlockPos column = BlockPos.m_274561_(
                    target.m_20185_() + Math.cos(angle) * distance,
                    0.0D,
                    target.m_20189_() + Math.sin(angle) * distance
            );
            if (!level.m_46805_(column)) {
                continue;
            }
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            mob.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            // A mob failing m_45786_ at its placed position is skipped and not counted.
            if (!level.m_45786_(mob)) {
                continue;
            }
            // Only a true result from m_7967_ increments spawned.
            if (level.m_7967_(mob)) {
                spawned++;
            }
        }

        // The message goes once per check to every listed player, not only the target.
        if (spawned > 0) {
            for (ServerPlayer player : players) {
                player.m_5661_(Component.m_237113_("A Hollow invasion has entered Soul Society!"), false);
            }
        }
    }

    /**
     * Tracing the roll: 99 gives VASTO_LORDE, 95 to 98 ADJUCHAS, 86 to 94 GILLIAN, 71 to 85
     * HOLLOW_BRUTE, 51 to 70 HOLLOW_STALKER, and anything lower HOLLOW; a roll of 80 fails the
     * first three tests and returns HOLLOW_BRUTE.
     */
    private static EntityType<? extends Mob> chooseInvader(ServerLevel level) {
        int roll = level.f_46441_.m_188503_(100);
        if (roll == 99) {
            return Bleach_mod.VASTO_LORDE.get();
        } else if (roll >= 95) {
            return Bleach_mod.ADJUCHAS.get();
        } else if (roll >= 86) {
            return Bleach_mod.GILLIAN.get();
        } else if (roll >= 71) {
            return Bleach_mod.HOLLOW_BRUTE.get();
        } else if (roll >= 51) {
            return Bleach_mod.HOLLOW_STALKER.get();
        }
        return Bleach_mod.HOLLOW.get();
    }
}
