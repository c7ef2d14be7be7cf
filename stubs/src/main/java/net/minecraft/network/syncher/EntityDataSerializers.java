// Stand-in for the host class net.minecraft.network.syncher.EntityDataSerializers: only what the mod uses (see README, stubs/).
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
