// Stand-in for the host class net.minecraft.commands.SharedSuggestionProvider: only what the mod uses (see README, stubs/).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> m_82967_(String[] strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String string : strings) {
            // Only whole-string prefixes match here; the game also matches after each underscore.
            if (string.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(string);
            }
        }
        return builder.buildFuture();
    }
}
