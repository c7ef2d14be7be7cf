// Stand-in for the host class net.minecraftforge.client.ForgeHooksClient: only what the mod uses (see README, stubs/).
package net.minecraftforge.client;

public class ForgeHooksClient {
}
