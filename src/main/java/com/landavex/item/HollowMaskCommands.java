/*
 * Registers an operator-only /bleachmask mastery command whose reset and max subcommands set the
 * calling player's mask mastery to 0 or 100.
 */
package com.landavex.item;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class HollowMaskCommands {
    private HollowMaskCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 limits it to operators and command blocks.
        dispatcher.register(Commands.literal("bleachmask")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("mastery")
                        .then(Commands.literal("reset")
                                .executes(context -> setMastery(context.getSource(), 0)))
                        .then(Commands.literal("max")
                                .executes(context -> setMastery(context.getSource(), 100))))
        );
    }

    /**
     * Needs a player source; any other source gets a failure and returns 0. The success message is
     * logged to other operators.
     */
    private static int setMastery(CommandSourceStack source, int mastery) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        HollowMaskActivationHandler.setMaskMastery(player, mastery);
        source.sendSuccess(() -> Component.literal("Mask Mastery set to " + mastery + "%."), true);
        return 1;
    }
}
