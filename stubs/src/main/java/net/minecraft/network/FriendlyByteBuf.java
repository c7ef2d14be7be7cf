// Stand-in for the host class net.minecraft.network.FriendlyByteBuf: only what the mod uses (see README, stubs/).
package net.minecraft.network;

public class FriendlyByteBuf {
}
