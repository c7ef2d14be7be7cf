// Stand-in for the host class net.minecraftforge.fml.DistExecutor: only what the mod uses (see README, stubs/).
package net.minecraftforge.fml;

public class DistExecutor {
}
