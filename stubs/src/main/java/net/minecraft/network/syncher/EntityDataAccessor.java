// Stand-in for the host class net.minecraft.network.syncher.EntityDataAccessor: only what the mod uses (see README, stubs/).
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
