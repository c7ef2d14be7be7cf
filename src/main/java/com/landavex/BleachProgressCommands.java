/*
 * Registers the bleachprogress command, with shikai and bankai branches that inspect and adjust
 * meditation progress kept by ShikaiMeditationHandler. playerAction builds the actions that need
 * no number (status, reset and unlock), attaching both a self-targeted form and a player-argument
 * form to one PlayerAction. The add subcommands are built by hand because they take a levels
 * argument before the optional player. Each add reports the new state by calling the matching
 * status method. Every handler first checks for a null player, which executingPlayer produces
 * after sending its own error.
 */
package com.landavex;

import com.landavex.player.ShikaiMeditationHandler;
import com.mojang.brigadier.arguments.IntegerArgumentType;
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
public final class BleachProgressCommands {
    private BleachProgressCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        var shikaiAdd = Commands.m_82127_("add")
                .then(Commands.m_82129_("levels", IntegerArgumentType.integer(1, 5))
                        .executes(context -> shikaiAdd(context.getSource(), executingPlayer(context.getSource()),
                                IntegerArgumentType.getInteger(context, "levels")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> shikaiAdd(context.getSource(), EntityArgument.m_91474_(context, "player"),
                                        IntegerArgumentType.getInteger(context, "levels")))));

        // Only the bankai branch gets an unlock action; the shikai branch has status, reset and
        // add.
        var shikai = Commands.m_82127_("shikai")
                .then(playerAction("status", BleachProgressCommands::shikaiStatus))
                .then(playerAction("reset", BleachProgressCommands::shikaiReset))
                .then(shikaiAdd);

        var bankaiAdd = Commands.m_82127_("add")
                .then(Commands.m_82129_("levels", IntegerArgumentType.integer(1, 15))
                        .executes(context -> bankaiAdd(context.getSource(), executingPlayer(context.getSource()),
                                IntegerArgumentType.getInteger(context, "levels")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> bankaiAdd(context.getSource(), EntityArgument.m_91474_(context, "player"),
                                        IntegerArgumentType.getInteger(context, "levels")))));

        var bankai = Commands.m_82127_("bankai")
                .then(playerAction("status", BleachProgressCommands::bankaiStatus))
                .then(playerAction("reset", BleachProgressCommands::bankaiReset))
                .then(playerAction("unlock", BleachProgressCommands::bankaiUnlock))
                .then(bankaiAdd);

        // The requires check on the root covers both branches, so no shikai or bankai action can
        // be reached without passing it.
        event.getDispatcher().register(Commands.m_82127_("bleachprogress")
                .requires(source -> source.m_6761_(2))
                .then(shikai)
                .then(bankai));
    }

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> playerAction(String name, PlayerAction action) {
        // Both forms run the same action. The bare form resolves the executor through
        // executingPlayer, and the argument form uses the player named in the command.
        return Commands.m_82127_(name)
                .executes(context -> action.run(context.getSource(), executingPlayer(context.getSource())))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> action.run(context.getSource(), EntityArgument.m_91474_(context, "player"))));
    }

    private static int shikaiStatus(CommandSourceStack source, ServerPlayer player) {
        if (player == null) return 0;
        // The status line shows the level followed by a percentage in parentheses, for example
        // "level 3 (40%)", taken from two separate ShikaiMeditationHandler getters.
        source.m_288197_(() -> Component.m_237113_("Shikai progress for " + player.m_36316_().getName()
                + ": level " + ShikaiMeditationHandler.getMeditationLevel(player)
                + " (" + ShikaiMeditationHandler.getMeditationLevelProgress(player) + "%)."), false);
        return 1;
    }

    private static int shikaiReset(CommandSourceStack source, ServerPlayer player) {
        if (player == null) return 0;
        // This is the only handler call; the message below says dependent Bankai progress is reset
        // too, but no separate bankai call is made here.
        ShikaiMeditationHandler.resetProgress(player);
        source.m_288197_(() -> Component.m_237113_("Shikai and dependent Bankai progress reset for "
                + player.m_36316_().getName() + "."), true);
        return 1;
    }

    private static int shikaiAdd(CommandSourceStack source, ServerPlayer player, int levels) {
        if (player == null) return 0;
        ShikaiMeditationHandler.addProgressLevels(player, levels);
        // Returning shikaiStatus both reports the updated level and supplies the command result of
        // 1.
        return shikaiStatus(source, player);
    }

    private static int bankaiStatus(CommandSourceStack source, ServerPlayer player) {
        if (player == null) return 0;
        source.m_288197_(() -> Component.m_237113_("Bankai progress for " + player.m_36316_().getName()
                + ": level " + ShikaiMeditationHandler.getBankaiMeditationLevel(player)
                + " (" + ShikaiMeditationHandler.getBankaiMeditationLevelProgress(player) + "%), mastered: "
                + (ShikaiMeditationHandler.isBankaiUnlocked(player) ? "yes" : "no") + "."), false);
        return 1;
    }

    private static int bankaiReset(CommandSourceStack source, ServerPlayer player) {
        if (player == null) return 0;
        // Unlike shikaiReset, this calls only resetBankaiProgress.
        ShikaiMeditationHandler.resetBankaiProgress(player);
        source.m_288197_(() -> Component.m_237113_("Bankai progress reset for " + player.m_36316_().getName() + "."), true);
        return 1;
    }

    private static int bankaiAdd(CommandSourceStack source, ServerPlayer player, int levels) {
        if (player == null) return 0;
        ShikaiMeditationHandler.addBankaiProgressLevels(player, levels);
        // As with shikai, the result and the report both come from the status method, read after
        // the progress was added.
        return bankaiStatus(source, player);
    }

    private static int bankaiUnlock(CommandSourceStack source, ServerPlayer player) {
        if (player == null) return 0;
        // Unlocking takes two separate calls: one completes bankai progress and the other unlocks
        // bankai. bankaiStatus reads the mastered flag through isBankaiUnlocked, not from the
        // progress values.
        ShikaiMeditationHandler.completeBankaiProgress(player);
        ShikaiMeditationHandler.unlockBankai(player);
        source.m_288197_(() -> Component.m_237113_("Bankai directly unlocked for " + player.m_36316_().getName() + "."), true);
        return 1;
    }

    /**
     * On a source where m_81375_ throws, it sends the console hint and returns null, which each
     * handler turns into result 0.
     */
    private static ServerPlayer executingPlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("Specify a player when running this command from the console."));
            return null;
        }
    }

    @FunctionalInterface
    private interface PlayerAction {
        int run(CommandSourceStack source, ServerPlayer player);
    }
}
