// Stand-in for the host class net.minecraft.world.entity.player.Player: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
}
