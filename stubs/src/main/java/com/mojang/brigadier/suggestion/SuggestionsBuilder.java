// Stand-in for the host class com.mojang.brigadier.suggestion.SuggestionsBuilder: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
}
