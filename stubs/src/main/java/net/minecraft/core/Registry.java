// Stand-in for the host class net.minecraft.core.Registry: only what the mod uses (see README, stubs/).
package net.minecraft.core;

public class Registry<T> {
}
