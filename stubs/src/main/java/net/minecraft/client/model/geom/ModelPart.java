// Stand-in for the host class net.minecraft.client.model.geom.ModelPart: only what the mod uses (see README, stubs/).
package net.minecraft.client.model.geom;

public class ModelPart {
}
