// Stand-in for the host class net.minecraft.commands.CommandSourceStack: only what the mod uses (see README, stubs/).
package net.minecraft.commands;

public class CommandSourceStack implements SharedSuggestionProvider {
}
