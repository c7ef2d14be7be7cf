// Stand-in for the host class net.minecraft.client.player.LocalPlayer: only what the mod uses (see README, stubs/).
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}
