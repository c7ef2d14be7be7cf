// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeModifier: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public enum Operation {
        ;
    }
}
