// Stand-in for the host class net.minecraft.commands.arguments.EntityArgument: only what the mod uses (see README, stubs/).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

// The parsed value is the typed selector (a player name, @s or @p); it is resolved when the command runs.
public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer found = switch (selector) {
            case "@s" -> source.m_81373_() instanceof ServerPlayer player ? player : null;
            case "@p" -> source.m_81377_().m_6846_().m_11314_().stream()
                    .min(Comparator.comparingDouble(player -> player.m_20182_().m_82557_(source.m_81371_()))).orElse(null);
            default -> source.m_81377_().m_6846_().m_11255_(selector);
        };
        if (found == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (word.startsWith("@")) {
            // Only @s and @p pass here; Minecraft's parser also takes @a, @e, @r and bracketed
            // selector options.
            if (!word.equals("@s") && !word.equals("@p")) {
                throw new CommandSyntaxException("Unknown selector type '" + word + "'");
            }
        } else if (word.length() > 16) {
            throw new CommandSyntaxException("Invalid name or UUID");
        }
        return word;
    }
}
