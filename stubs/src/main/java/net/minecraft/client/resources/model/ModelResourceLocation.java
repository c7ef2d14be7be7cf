// Stand-in for the host class net.minecraft.client.resources.model.ModelResourceLocation: only what the mod uses (see README, stubs/).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
}
