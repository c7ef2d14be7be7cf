// Stand-in for the host class net.minecraft.client.model.EntityModel: only what the mod uses (see README, stubs/).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
}
