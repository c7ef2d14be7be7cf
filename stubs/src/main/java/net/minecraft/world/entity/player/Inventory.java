// Stand-in for the host class net.minecraft.world.entity.player.Inventory: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.player;

public class Inventory {
}
