// Stand-in for the host class net.minecraftforge.common.ForgeSpawnEggItem: only what the mod uses (see README, stubs/).
package net.minecraftforge.common;

import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {
}
