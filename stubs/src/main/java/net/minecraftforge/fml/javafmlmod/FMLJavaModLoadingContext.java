// Stand-in for the host class net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: only what the mod uses (see README, stubs/).
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
