// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeSupplier: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder {
    }
}
