// Stand-in for the host class net.minecraft.client.renderer.entity.layers.RenderLayer: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
}
