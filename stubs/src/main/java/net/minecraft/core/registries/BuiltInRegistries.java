// Stand-in for the host class net.minecraft.core.registries.BuiltInRegistries: only what the mod uses (see README, stubs/).
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
