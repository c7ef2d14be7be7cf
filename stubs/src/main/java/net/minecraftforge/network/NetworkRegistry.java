// Stand-in for the host class net.minecraftforge.network.NetworkRegistry: only what the mod uses (see README, stubs/).
package net.minecraftforge.network;

public class NetworkRegistry {
}
