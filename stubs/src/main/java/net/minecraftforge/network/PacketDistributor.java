// Stand-in for the host class net.minecraftforge.network.PacketDistributor: only what the mod uses (see README, stubs/).
package net.minecraftforge.network;

public class PacketDistributor<T> {
    public static class PacketTarget {
    }
}
