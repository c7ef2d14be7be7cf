// Stand-in for the host class net.minecraft.world.item.ItemDisplayContext: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    ;
}
