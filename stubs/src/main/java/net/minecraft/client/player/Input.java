// Stand-in for the host class net.minecraft.client.player.Input: only what the mod uses (see README, stubs/).
package net.minecraft.client.player;

public class Input {
}
