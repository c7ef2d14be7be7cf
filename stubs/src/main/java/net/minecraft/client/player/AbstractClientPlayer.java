// Stand-in for the host class net.minecraft.client.player.AbstractClientPlayer: only what the mod uses (see README, stubs/).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
}
