// Stand-in for the host class net.minecraft.client.multiplayer.ClientPacketListener: only what the mod uses (see README, stubs/).
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    public final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }
}
