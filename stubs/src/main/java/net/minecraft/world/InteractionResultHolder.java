// Stand-in for the host class net.minecraft.world.InteractionResultHolder: only what the mod uses (see README, stubs/).
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
