// Stand-in for the host class net.minecraftforge.client.extensions.common.IClientItemExtensions: only what the mod uses (see README, stubs/).
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
