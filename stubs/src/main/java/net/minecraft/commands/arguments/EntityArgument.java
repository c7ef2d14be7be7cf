// Stand-in for the host class net.minecraft.commands.arguments.EntityArgument: only what the mod uses (see README, stubs/).
package net.minecraft.commands.arguments;

public class EntityArgument {
}
