// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderer: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
}
