// Stand-in for the host class net.minecraft.client.renderer.entity.ThrownItemRenderer: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;

public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T> {
}
