/*
 * Registers the operator-only /bleachrace command tree for forcing a race, setting race
 * progression to empty or full, and stepping a player back one evolution. Every branch accepts an
 * optional player argument and otherwise targets the executing player through executingPlayer,
 * whose null result makes each action return 0. All state changes are delegated to
 * PlayerRaceHandler; the methods here only choose the call, turn its boolean result into a failure
 * or success message, and return 1 on success.
 */
package com.landavex;

import com.landavex.player.PlayerRaceHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class BleachRaceCommands {
    private BleachRaceCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Public, so the tree can be registered on any dispatcher and not only from the event; the
     * progression literals pass 0 and 100, and setProgression uses that value both to choose reset
     * or maximize and as the percentage in its message.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("bleachrace")
                .requires(source -> source.m_6761_(2))
                .then(raceShortcut("shinigami"))
                .then(raceShortcut("hollow"))
                .then(Commands.m_82127_("progression")
                        .then(Commands.m_82127_("reset")
                                .executes(context -> setProgression(context.getSource(), executingPlayer(context.getSource()), 0))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> setProgression(context.getSource(), EntityArgument.m_91474_(context, "player"), 0))))
                        .then(Commands.m_82127_("max")
                                .executes(context -> setProgression(context.getSource(), executingPlayer(context.getSource()), 100))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> setProgression(context.getSource(), EntityArgument.m_91474_(context, "player"), 100)))))
                .then(Commands.m_82127_("evolution")
                        .then(Commands.m_82127_("previous")
                                .executes(context -> regressEvolution(context.getSource(), executingPlayer(context.getSource())))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> regressEvolution(context.getSource(), EntityArgument.m_91474_(context, "player"))))))
        );
    }

    /**
     * The literal text is also the race id handed to PlayerRaceHandler.forceSetRace, so
     * "shinigami" and "hollow" must be names that method accepts.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> raceShortcut(String race) {
        return Commands.m_82127_(race)
                .executes(context -> forceRace(context.getSource(), executingPlayer(context.getSource()), race))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> forceRace(context.getSource(), EntityArgument.m_91474_(context, "player"), race)));
    }

    private static int forceRace(CommandSourceStack source, ServerPlayer player, String race) {
        if (player == null) {
            return 0;
        }
        // A false return means the race string was rejected; the error echoes the raw string, and
        // nothing is broadcast.
        if (!PlayerRaceHandler.forceSetRace(player, race)) {
            source.m_81352_(Component.m_237113_("Unknown Bleach race: " + race + "."));
            return 0;
        }
        // The display name is read after forceSetRace, so it shows the race now stored on the
        // player.
        source.m_288197_(() -> Component.m_237113_("Race for " + player.m_36316_().getName()
                + " set to " + PlayerRaceHandler.getRaceDisplayName(player)
                + " with a clean level 1 profile."), true);
        return 1;
    }

    private static int setProgression(CommandSourceStack source, ServerPlayer player, int progression) {
        if (player == null) {
            return 0;
        }
        // Any value at or below zero resets and any positive value maximizes, so the number itself
        // only shapes the message; for example 100 calls maximizeRaceProgression and reports
        // "100%".
        if (progression <= 0) {
            PlayerRaceHandler.resetRaceProgression(player);
        } else {
            PlayerRaceHandler.maximizeRaceProgression(player);
        }
        source.m_288197_(() -> Component.m_237113_("Race progression for " + player.m_36316_().getName()
                + " set to " + progression + "%."), true);
        return 1;
    }

    private static int regressEvolution(CommandSourceStack source, ServerPlayer player) {
        if (player == null) {
            return 0;
        }
        // A false result is reported as having no earlier evolution, and the command returns 0.
        if (!PlayerRaceHandler.regressEvolution(player)) {
            source.m_81352_(Component.m_237113_("There is no previous evolution to return to."));
            return 0;
        }
        // The evolution name is queried after the regression, so it names the stage the player
        // went back to.
        source.m_288197_(() -> Component.m_237113_("Evolution for " + player.m_36316_().getName()
                + " returned to " + PlayerRaceHandler.getEvolutionDisplayName(player) + "."), true);
        return 1;
    }

    /**
     * Uses the same console guard as BleachQuestCommands: on a non-player source it sends a hint
     * and returns null, which the callers turn into 0.
     */
    private static ServerPlayer executingPlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("Specify a player when running this command from the console."));
            return null;
        }
    }
}
