// Stand-in for the host class net.minecraft.client.model.geom.builders.PartDefinition: only what the mod uses (see README, stubs/).
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
