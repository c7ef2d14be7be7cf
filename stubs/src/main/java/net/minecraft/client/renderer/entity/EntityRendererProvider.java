// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRendererProvider: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    public class Context {
    }
}
