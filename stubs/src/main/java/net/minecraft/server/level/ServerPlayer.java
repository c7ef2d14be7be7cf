// Stand-in for the host class net.minecraft.server.level.ServerPlayer: only what the mod uses (see README, stubs/).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
