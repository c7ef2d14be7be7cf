/*
 * Registers an operator-only /bleachquest command tree that completes or resets the Dangai or
 * Mugetsu quest for the caller or for a named player. register builds the root, quest builds one
 * subtree per quest, and action adds a complete or reset leaf that runs with or without a player
 * argument. Every leaf calls change, which picks the matching DangaiTrainingHandler method and
 * reports the outcome to the source.
 */
package com.landavex;

import com.landavex.player.DangaiTrainingHandler;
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
public final class BleachQuestCommands {
    private BleachQuestCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The level-2 permission check sits on the root, so both quest branches inherit it; the
        // flag false routes a branch to Dangai and true routes it to Mugetsu.
        event.getDispatcher().register(Commands.m_82127_("bleachquest")
                .requires(source -> source.m_6761_(2))
                .then(quest("dangai", false))
                .then(quest("mugetsu", true)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> quest(String name, boolean mugetsu) {
        return Commands.m_82127_(name)
                .then(action("complete", mugetsu, true))
                .then(action("reset", mugetsu, false));
    }

    /**
     * Each action has two execution paths: the bare literal targets the executing player, and the
     * player argument targets someone else; the two booleans decide which of the four handler
     * calls change makes.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> action(String name, boolean mugetsu, boolean complete) {
        return Commands.m_82127_(name)
                .executes(context -> change(context.getSource(), executingPlayer(context.getSource()), mugetsu, complete))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> change(context.getSource(), EntityArgument.m_91474_(context, "player"), mugetsu, complete)));
    }

    private static int change(CommandSourceStack source, ServerPlayer player, boolean mugetsu, boolean complete) {
        // A null player only comes from executingPlayer after it has already sent its own error,
        // so returning 0 here signals failure without a second message.
        if (player == null) {
            return 0;
        }
        if (mugetsu) {
            if (complete) {
                DangaiTrainingHandler.completeMugetsuQuest(player);
            } else {
                DangaiTrainingHandler.resetMugetsuQuest(player);
            }
        } else if (complete) {
            DangaiTrainingHandler.completeDangaiQuest(player);
        } else {
            DangaiTrainingHandler.resetDangaiQuest(player);
        }
        String quest = mugetsu ? "Mugetsu" : "Dangai";
        // The message is built lazily and broadcast; for example mugetsu=false and complete=false
        // yields "Dangai quest reset for <name>."
        source.m_288197_(() -> Component.m_237113_(quest + " quest " + (complete ? "completed" : "reset") + " for " + player.m_36316_().getName() + "."), true);
        return 1;
    }

    /**
     * Returns null instead of throwing when the source is not a player, such as the console, after
     * telling the sender to name a player.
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
