// Stand-in for the host class net.minecraftforge.common.MinecraftForge: only what the mod uses (see README, stubs/).
package net.minecraftforge.common;

public class MinecraftForge {
}
