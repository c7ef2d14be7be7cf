// Stand-in for the host class net.minecraft.world.item.CreativeModeTabs: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

public class CreativeModeTabs {
}
