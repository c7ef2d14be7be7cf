// Stand-in for the host class net.minecraftforge.registries.ForgeRegistries: only what the mod uses (see README, stubs/).
package net.minecraftforge.registries;

public class ForgeRegistries {
}
