// Stand-in for the host class net.minecraft.client.resources.model.BakedModel: only what the mod uses (see README, stubs/).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
