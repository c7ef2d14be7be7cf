/*
 * Registers the server "bleachfx" command, with a list subcommand and three effect subcommands
 * (preview, trail and impact). Each effect subcommand takes a preset id, offered with suggestions,
 * plus an optional scale and intensity. runEffect resolves the id against the built-in preset enum
 * first and then against the custom library. It takes a direction and origin from the executing
 * entity, or from fallbacks when there is none. It then hands off to the built-in particle tool or
 * the custom player and echoes the values it used back to the source.
 */
package com.landavex.fx;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation subscribes the class to the event bus under the "bleach_mod" id, so the static
 * event handler below is found without manual registration.
 */
@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class BleachFxCommands {
    /**
     * Thrown from runEffect through orElseThrow when an id matches neither a built-in preset nor a
     * custom effect, so Brigadier reports the message to the caller instead of the command
     * returning a result.
     */
    private static final DynamicCommandExceptionType UNKNOWN_PRESET =
            new DynamicCommandExceptionType(name -> Component.m_237113_("Unknown particle preset: " + name));

    private BleachFxCommands() {
    }

    /**
     * Forwards the event's dispatcher to the overload below, which can also be called directly
     * with any dispatcher.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        BleachFxCommands.register(event.getDispatcher());
    }

    /**
     * The three effect branches are identical except for the EffectMode passed. Scale is bounded
     * to 0.15–6.0 and intensity to 0.15–5.0. Intensity can only be given after scale, and omitted
     * values default to 1.0f; for example "bleachfx trail x 2" runs with scale 2 and intensity 1.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check with argument 2 guards the root node, so it applies to list as well
        // as to every effect branch.
        dispatcher.register(Commands.m_82127_("bleachfx")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("list")
                        .executes(context -> BleachFxCommands.listPresets(context.getSource())))
                .then(Commands.m_82127_("preview")
                        .then(Commands.m_82129_("preset", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(BleachCustomFxLibrary.allSuggestionIds(), builder))
                                .executes(context -> BleachFxCommands.runEffect(context, EffectMode.PREVIEW, 1.0f, 1.0f))
                                .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.15f, 6.0f))
                                        .executes(context -> BleachFxCommands.runEffect(context, EffectMode.PREVIEW, FloatArgumentType.getFloat(context, "scale"), 1.0f))
                                        .then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.15f, 5.0f))
                                                .executes(context -> BleachFxCommands.runEffect(context, EffectMode.PREVIEW, FloatArgumentType.getFloat(context, "scale"), FloatArgumentType.getFloat(context, "intensity")))))))
                .then(Commands.m_82127_("trail")
                        .then(Commands.m_82129_("preset", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(BleachCustomFxLibrary.allSuggestionIds(), builder))
                                .executes(context -> BleachFxCommands.runEffect(context, EffectMode.TRAIL, 1.0f, 1.0f))
                                .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.15f, 6.0f))
                                        .executes(context -> BleachFxCommands.runEffect(context, EffectMode.TRAIL, FloatArgumentType.getFloat(context, "scale"), 1.0f))
                                        .then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.15f, 5.0f))
                                                .executes(context -> BleachFxCommands.runEffect(context, EffectMode.TRAIL, FloatArgumentType.getFloat(context, "scale"), FloatArgumentType.getFloat(context, "intensity")))))))
                .then(Commands.m_82127_("impact")
                        .then(Commands.m_82129_("preset", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(BleachCustomFxLibrary.allSuggestionIds(), builder))
                                .executes(context -> BleachFxCommands.runEffect(context, EffectMode.IMPACT, 1.0f, 1.0f))
                                .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.15f, 6.0f))
                                        .executes(context -> BleachFxCommands.runEffect(context, EffectMode.IMPACT, FloatArgumentType.getFloat(context, "scale"), 1.0f))
                                        .then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0.15f, 5.0f))
                                                .executes(context -> BleachFxCommands.runEffect(context, EffectMode.IMPACT, FloatArgumentType.getFloat(context, "scale"), FloatArgumentType.getFloat(context, "intensity"))))))));
    }

    /**
     * Built-ins are listed in enum declaration order and custom effects in the order the library
     * returns them, each shown as "id (display name)". Always returns 1.
     */
    private static int listPresets(CommandSourceStack source) {
        String builtIns = Arrays.stream(BleachParticlePreset.values())
                .map(preset -> preset.id() + " (" + preset.displayName() + ")")
                .collect(Collectors.joining(", "));
        String custom = BleachCustomFxLibrary.effects().stream()
                .map(effect -> effect.id() + " (" + effect.displayName() + ")")
                .collect(Collectors.joining(", "));
        source.m_288197_(() -> Component.m_237113_("Bleach FX presets: " + builtIns), false);
        // When no custom effects exist the joined string is empty, so the message shows "none
        // loaded" instead of a blank list.
        source.m_288197_(() -> Component.m_237113_("Custom Bleach FX: " + (custom.isBlank() ? "none loaded" : custom)), false);
        return 1;
    }

    /**
     * Built-in lookup runs first, so a custom effect whose id matches a built-in preset can never
     * be reached from this command. Returns 1 on success; an unknown id throws instead.
     */
    private static int runEffect(CommandContext<CommandSourceStack> context, EffectMode mode, float scale, float intensity) throws CommandSyntaxException {
        String id = StringArgumentType.getString(context, "preset");
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();
        // Computed once before branching because both the built-in path and the custom path use it
        // for the origin and for playback.
        Vec3 direction = BleachFxCommands.directionFrom(source);
        Optional<BleachParticlePreset> builtIn = BleachParticlePreset.byId(id);
        if (builtIn.isPresent()) {
            BleachParticlePreset preset = builtIn.orElseThrow();
            Vec3 origin = BleachFxCommands.originFor(source, preset, direction);
            // The feedback below prints settings.scale() and settings.intensity() taken from this
            // object, not the raw arguments.
            BleachParticleSettings settings = BleachParticleSettings.of(scale, intensity, preset);
            switch (mode) {
                case PREVIEW -> BleachParticleTool.play(preset, level, origin, direction, settings);
                case TRAIL -> BleachParticleTool.trail(preset, level, origin, direction, settings);
                case IMPACT -> BleachParticleTool.impact(preset, level, origin, direction, settings);
            }
            source.m_288197_(() -> Component.m_237113_("Bleach FX " + mode.label + ": " + preset.id()
                    + " scale=" + settings.scale() + " intensity=" + settings.intensity()), false);
            return 1;
        }

        BleachCustomFxEffect effect = BleachCustomFxLibrary.byId(id).orElseThrow(() -> UNKNOWN_PRESET.create(id));
        Vec3 origin = BleachFxCommands.originFor(source, effect, direction);
        // Custom effects played as a trail run at reduced intensity
        float customIntensity = mode == EffectMode.TRAIL ? intensity * 0.45f : intensity;
        // A single player call serves all three modes, so for custom effects the mode only changes
        // intensity and the feedback label; with intensity 2.0, trail plays at 0.9 while preview
        // and impact play at 2.0.
        BleachCustomFxPlayer.play(effect, level, origin, direction, scale, customIntensity);
        source.m_288197_(() -> Component.m_237113_("Bleach FX custom " + mode.label + ": " + effect.id()
                + " scale=" + scale + " intensity=" + customIntensity), false);
        return 1;
    }

    /**
     * A source with no entity gets a fixed +Z direction (0, 0, 1); otherwise the entity's m_20154_
     * vector is used as is.
     */
    private static Vec3 directionFrom(CommandSourceStack source) {
        var entity = source.m_81373_();
        if (entity == null) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return entity.m_20154_();
    }

    /**
     * Without an entity the source position is used unchanged. The switch expression has no
     * default, so each new preset constant must be added here or this method stops compiling. In
     * the first case the direction is normalized before scaling: (0, 0, 2) becomes (0, 0, 1.25)
     * added to the m_146892_ position.
     */
    private static Vec3 originFor(CommandSourceStack source, BleachParticlePreset preset, Vec3 direction) {
        var entity = source.m_81373_();
        if (entity == null) {
            return source.m_81371_();
        }
        return switch (preset) {
            case GETSUGA_TENSHOU, TENSA_GETSUGA, FINAL_GETSUGA, CERO_SMALL -> entity.m_146892_().m_82549_(direction.m_82541_().m_82490_(1.25));
            // These two presets start 0.2 below the m_146892_ position, with no offset along the
            // direction.
            case KIDO_CHARGE, HADO_ONE -> entity.m_146892_().m_82492_(0.0, 0.2, 0.0);
            case SHUNPO_STEP, BANKAI_RELEASE, REIATSU_AURA -> entity.m_20182_();
        };
    }

    /**
     * Mirrors the built-in overload, but the placement comes from the effect's anchor and
     * anchorDistance rather than a per-preset table. The direction first goes through
     * BleachFxBasis.safeDirection instead of being normalized inline here.
     */
    private static Vec3 originFor(CommandSourceStack source, BleachCustomFxEffect effect, Vec3 direction) {
        var entity = source.m_81373_();
        if (entity == null) {
            return source.m_81371_();
        }
        Vec3 safeDirection = BleachFxBasis.safeDirection(direction);
        return switch (effect.anchor()) {
            case FEET -> entity.m_20182_();
            case EYES -> entity.m_146892_();
            case FRONT -> entity.m_146892_().m_82549_(safeDirection.m_82490_(effect.anchorDistance()));
        };
    }

    /**
     * The label is used only in the feedback messages that runEffect sends.
     */
    private enum EffectMode {
        PREVIEW("preview"),
        TRAIL("trail"),
        IMPACT("impact");

        private final String label;

        EffectMode(String label) {
            this.label = label;
        }
    }
}
