// Stand-in for the host class net.minecraft.world.level.ServerLevelAccessor: only what the mod uses (see README, stubs/).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();
}
