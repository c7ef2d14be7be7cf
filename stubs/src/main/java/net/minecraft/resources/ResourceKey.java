// Stand-in for the host class net.minecraft.resources.ResourceKey: only what the mod uses (see README, stubs/).
package net.minecraft.resources;

public class ResourceKey<T> {
}
