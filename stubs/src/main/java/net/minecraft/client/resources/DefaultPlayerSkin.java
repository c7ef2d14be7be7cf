// Stand-in for the host class net.minecraft.client.resources.DefaultPlayerSkin: only what the mod uses (see README, stubs/).
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
