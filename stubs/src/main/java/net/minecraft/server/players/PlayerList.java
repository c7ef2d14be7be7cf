// Stand-in for the host class net.minecraft.server.players.PlayerList: only what the mod uses (see README, stubs/).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID uuid) {
        return players.stream().filter(p -> p.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    public ServerPlayer m_11255_(String name) {
        return players.stream().filter(p -> p.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    // Host: a player joins (listed and added to its level) or leaves (unlisted and removed from its level).
    public void add(ServerPlayer player) {
        players.add(player);
        player.m_9236_().m_7967_(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.m_146870_();
    }

    // Host: after a death, a new player with the same profile takes the old one's place at the overworld's spawn.
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = old.f_8924_.m_129783_();
        ServerPlayer player = new ServerPlayer(old.f_8924_, level, old.m_36316_());
        player.m_9015_(old, false);
        // The connection passes to the new player, with what was sent to it up to the death.
        player.messages.addAll(old.messages);
        Vec3 spawn = Vec3.m_82539_(level.m_220360_());
        player.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0.0F, 0.0F);
        players.set(players.indexOf(old), player);
        old.m_146870_();
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        return player;
    }
}
