// Stand-in for the host class net.minecraft.client.model.geom.builders.CubeListBuilder: only what the mod uses (see README, stubs/).
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
}
