/*
 * Registers the bleachlevel command to add, remove or set a player's skill level through
 * PlayerRaceHandler. Each branch can take an optional player argument after the number. add and
 * remove share changeLevel, and remove just negates the amount, so a removal is an add of a
 * negative delta. set goes straight to setSkillLevel. After every change, the level is read back
 * from PlayerRaceHandler and reported, so the message shows what was stored rather than the number
 * typed.
 */
package com.landavex;

import com.landavex.player.PlayerRaceHandler;
import com.mojang.brigadier.CommandDispatcher;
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
public final class BleachLevelCommands {
    private BleachLevelCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("bleachlevel")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 200))
                                .executes(context -> changeLevel(context.getSource(), getPlayer(context.getSource()),
                                        IntegerArgumentType.getInteger(context, "amount")))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> changeLevel(context.getSource(),
                                                EntityArgument.m_91474_(context, "player"),
                                                IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 200))
                                .executes(context -> changeLevel(context.getSource(), getPlayer(context.getSource()),
                                        -IntegerArgumentType.getInteger(context, "amount")))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> changeLevel(context.getSource(),
                                                EntityArgument.m_91474_(context, "player"),
                                                -IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 200))
                                .executes(context -> setLevel(context.getSource(), getPlayer(context.getSource()),
                                        IntegerArgumentType.getInteger(context, "level")))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> setLevel(context.getSource(),
                                                EntityArgument.m_91474_(context, "player"),
                                                IntegerArgumentType.getInteger(context, "level")))))));
    }

    private static int changeLevel(CommandSourceStack source, ServerPlayer targetPlayer, int amount) {
        // A null player means getPlayer already reported the problem. Returning 0 marks the
        // command as failed and leaves the levels unchanged.
        if (targetPlayer == null) return 0;
        // The level change is applied before the message, which depends on reading the updated
        // value.
        PlayerRaceHandler.addSkillLevels(targetPlayer, amount);
        sendLevelMessage(source, targetPlayer);
        return 1;
    }

    private static int setLevel(CommandSourceStack source, ServerPlayer targetPlayer, int level) {
        if (targetPlayer == null) return 0;
        PlayerRaceHandler.setSkillLevel(targetPlayer, level);
        sendLevelMessage(source, targetPlayer);
        return 1;
    }

    /**
     * Only called on branches without a player argument. If m_81375_ throws, it reports the error
     * and returns null, which changeLevel and setLevel turn into result 0.
     */
    private static ServerPlayer getPlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return null;
        }
    }

    private static void sendLevelMessage(CommandSourceStack source, ServerPlayer targetPlayer) {
        // The level is fetched with getSkillLevel after the update rather than computed here, so
        // the message shows whatever addSkillLevels or setSkillLevel stored for the input.
        source.m_288197_(() -> Component.m_237113_("Bleach level for " + targetPlayer.m_36316_().getName()
                + " set to " + PlayerRaceHandler.getSkillLevel(targetPlayer) + "."), true);
    }
}
