// Stand-in for the host class net.minecraft.network.syncher.EntityDataSerializer: only what the mod uses (see README, stubs/).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
