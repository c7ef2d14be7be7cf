// Stand-in for the host class net.minecraft.server.MinecraftServer: only what the mod uses (see README, stubs/).
package net.minecraft.server;

public class MinecraftServer {
}
