// Stand-in for the host class net.minecraft.client.multiplayer.PlayerInfo: only what the mod uses (see README, stubs/).
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
