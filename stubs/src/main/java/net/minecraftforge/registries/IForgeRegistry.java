// Stand-in for the host class net.minecraftforge.registries.IForgeRegistry: only what the mod uses (see README, stubs/).
package net.minecraftforge.registries;

public interface IForgeRegistry<V> {
}
