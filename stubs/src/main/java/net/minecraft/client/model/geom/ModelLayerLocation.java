// Stand-in for the host class net.minecraft.client.model.geom.ModelLayerLocation: only what the mod uses (see README, stubs/).
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
