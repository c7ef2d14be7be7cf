// Stand-in for the host class net.minecraft.client.Minecraft: only what the mod uses (see README, stubs/).
package net.minecraft.client;

public class Minecraft {
}
