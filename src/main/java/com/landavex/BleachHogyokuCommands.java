/*
 * Registers the bleachhogyoku command, with a status subcommand and stage next/previous
 * subcommands. Each one can target the executing player or a player named as an argument. Status
 * reports whether the target is fused with the Hogyoku and, if so, its stage name and its progress
 * out of 100, all read through PlayerRaceHandler. Stage changes call advanceHogyokuStage or
 * regressHogyokuStage and report an error when the stage cannot move further. executingPlayer
 * turns a source that is not a player into an error message plus a null target, and each handler
 * checks for that null before doing anything.
 */
package com.landavex;

import com.landavex.player.PlayerRaceHandler;
import com.mojang.brigadier.CommandDispatcher;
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
public final class BleachHogyokuCommands {
    private BleachHogyokuCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The event handler delegates to the public overload, so the same tree can also be
        // registered on any other dispatcher.
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("bleachhogyoku")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status")
                        .executes(context -> showStatus(context.getSource(), executingPlayer(context.getSource())))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> showStatus(context.getSource(),
                                        EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("stage")
                        .then(Commands.m_82127_("next")
                                .executes(context -> changeStage(context.getSource(),
                                        executingPlayer(context.getSource()), true))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> changeStage(context.getSource(),
                                                EntityArgument.m_91474_(context, "player"), true))))
                        .then(Commands.m_82127_("previous")
                                .executes(context -> changeStage(context.getSource(),
                                        executingPlayer(context.getSource()), false))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> changeStage(context.getSource(),
                                                EntityArgument.m_91474_(context, "player"), false))))));
    }

    private static int showStatus(CommandSourceStack source, ServerPlayer target) {
        // A null target only comes from executingPlayer, which has already sent an error, so this
        // just returns 0 without further messages.
        if (target == null) {
            return 0;
        }
        // For status, a target that is not fused counts as a successful query: the message goes
        // out as normal feedback and the result is 1. changeStage treats the same case as a
        // failure.
        if (!PlayerRaceHandler.isHogyokuFused(target)) {
            source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() + " is not fused with the Hogyoku."), false);
            return 1;
        }

        source.m_288197_(() -> Component.m_237113_("Hogyoku for " + target.m_36316_().getName() + ": "
                + PlayerRaceHandler.getHogyokuStageDisplayName(target)
                + ", progress " + PlayerRaceHandler.getHogyokuProgress(target) + "/100."), false);
        return 1;
    }

    private static int changeStage(CommandSourceStack source, ServerPlayer target, boolean forward) {
        if (target == null) {
            return 0;
        }
        // Stage changes require fusion. Without it the command sends an error and returns 0
        // without calling the stage methods.
        if (!PlayerRaceHandler.isHogyokuFused(target)) {
            source.m_81352_(Component.m_237113_(target.m_36316_().getName() + " is not fused with the Hogyoku."));
            return 0;
        }

        // The boolean result says whether the stage actually moved. False means the target was
        // already at the last form (forward) or the first form (backward).
        boolean changed = forward
                ? PlayerRaceHandler.advanceHogyokuStage(target)
                : PlayerRaceHandler.regressHogyokuStage(target);
        if (!changed) {
            // The wording of the message depends only on direction, not on which player was
            // targeted.
            source.m_81352_(Component.m_237113_(forward
                    ? "You are already in the final Hogyoku form."
                    : "You are already in the first Hogyoku form."));
            return 0;
        }

        // A successful change passes true as the second argument, while the status messages pass
        // false. The stage name is read after the change, so it shows the new form.
        source.m_288197_(() -> Component.m_237113_("Hogyoku for " + target.m_36316_().getName() + " changed to "
                + PlayerRaceHandler.getHogyokuStageDisplayName(target) + "."), true);
        return 1;
    }

    /**
     * Used only on branches without a player argument. If m_81375_ throws CommandSyntaxException,
     * as happens for a console source per the message, it sends the error and returns null for the
     * caller's null check.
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
