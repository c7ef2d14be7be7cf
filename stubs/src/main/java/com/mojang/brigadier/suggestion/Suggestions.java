// Stand-in for the host class com.mojang.brigadier.suggestion.Suggestions: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
