// Stand-in for the host class com.mojang.brigadier.suggestion.SuggestionProvider: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
