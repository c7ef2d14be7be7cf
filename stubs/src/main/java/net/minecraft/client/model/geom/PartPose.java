// Stand-in for the host class net.minecraft.client.model.geom.PartPose: only what the mod uses (see README, stubs/).
package net.minecraft.client.model.geom;

public class PartPose {
}
