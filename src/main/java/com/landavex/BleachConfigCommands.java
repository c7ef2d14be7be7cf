/*
 * Builds a bleachconfig command tree with three subcommands, each of which shows or changes one
 * boolean setting. The cooldowns and reiatsu-costs settings go through BleachGameRules, and
 * unique-hogyoku-owner goes through the HogyokuExtractionData fetched from the server.
 * booleanSetting pairs one SettingReader with one SettingWriter: the bare subcommand reads the
 * current value and reports it, and the form with an enabled argument writes that value and echoes
 * it back. show sends the feedback for both forms and returns 1 as the command result.
 */
package com.landavex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class BleachConfigCommands {
    private BleachConfigCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The requires check sits on the root literal, so it applies to every setting below it
        // without being repeated on each subcommand.
        dispatcher.register(Commands.m_82127_("bleachconfig")
                .requires(source -> source.m_6761_(2))
                .then(booleanSetting("cooldowns", BleachConfigCommands::cooldowns, source -> BleachGameRules.cooldownsEnabled(source.m_81372_())))
                .then(booleanSetting("reiatsu-costs", BleachConfigCommands::reiatsuCosts, source -> BleachGameRules.reiatsuCostsEnabled(source.m_81372_())))
                .then(booleanSetting("unique-hogyoku-owner", BleachConfigCommands::uniqueHogyokuOwner,
                        source -> HogyokuExtractionData.get(source.m_81377_()).onlyOnePlayerWithTheHogyoku())));
    }

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> booleanSetting(String name, SettingWriter writer,
            SettingReader reader) {
        return Commands.m_82127_(name)
                .executes(context -> show(context.getSource(), name, reader.get(context.getSource())))
                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(context -> {
                            boolean enabled = BoolArgumentType.getBool(context, "enabled");
                            // The write comes first, and the message that follows reports the
                            // argument itself rather than a fresh read through the reader.
                            writer.set(context.getSource(), enabled);
                            return show(context.getSource(), name, enabled);
                        }));
    }

    private static int show(CommandSourceStack source, String name, boolean enabled) {
        source.m_288197_(() -> Component.m_237113_(name + " = " + enabled), false);
        // Returning 1 gives a success count of one for every read and every write.
        return 1;
    }

    private static void cooldowns(CommandSourceStack source, boolean enabled) {
        BleachGameRules.setCooldownsEnabled(source.m_81377_(), enabled);
    }

    private static void reiatsuCosts(CommandSourceStack source, boolean enabled) {
        BleachGameRules.setReiatsuCostsEnabled(source.m_81377_(), enabled);
    }

    private static void uniqueHogyokuOwner(CommandSourceStack source, boolean enabled) {
        HogyokuExtractionData.get(source.m_81377_()).setOnlyOnePlayerWithTheHogyoku(enabled);
    }

    @FunctionalInterface
    private interface SettingReader {
        boolean get(CommandSourceStack source);
    }

    @FunctionalInterface
    private interface SettingWriter {
        void set(CommandSourceStack source, boolean enabled);
    }
}
