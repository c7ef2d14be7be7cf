// Stand-in for the host class net.minecraft.world.entity.LightningBolt: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
