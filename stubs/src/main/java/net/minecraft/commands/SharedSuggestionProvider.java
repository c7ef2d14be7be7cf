// Stand-in for the host class net.minecraft.commands.SharedSuggestionProvider: only what the mod uses (see README, stubs/).
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
