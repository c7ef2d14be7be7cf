// Stand-in for the host class net.minecraft.server.level.ServerLevel: only what the mod uses (see README, stubs/).
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
