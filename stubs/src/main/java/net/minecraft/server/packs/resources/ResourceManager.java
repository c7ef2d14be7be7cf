// Stand-in for the host class net.minecraft.server.packs.resources.ResourceManager: only what the mod uses (see README, stubs/).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
