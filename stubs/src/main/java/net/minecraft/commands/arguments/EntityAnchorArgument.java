// Stand-in for the host class net.minecraft.commands.arguments.EntityAnchorArgument: only what the mod uses (see README, stubs/).
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        EYES
    }
}
