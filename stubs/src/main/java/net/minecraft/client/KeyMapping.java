// Stand-in for the host class net.minecraft.client.KeyMapping: only what the mod uses (see README, stubs/).
package net.minecraft.client;

public class KeyMapping {
}
