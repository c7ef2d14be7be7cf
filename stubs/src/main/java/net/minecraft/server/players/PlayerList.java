// Stand-in for the host class net.minecraft.server.players.PlayerList: only what the mod uses (see README, stubs/).
package net.minecraft.server.players;

public class PlayerList {
}
