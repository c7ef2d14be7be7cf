/*
 * Registers the operator-only /bleachreset command with two levels of reset. "forms" undoes
 * released weapons, masks, and transformation and training progress. "character confirm" also
 * wipes every Bleach-prefixed persistent tag, the sheathed weapon and the race state. Both paths
 * go through reset, which always runs resetForms first and then adds the character-wide steps when
 * asked. resetForms calls the handler classes in a fixed order, rewrites inventory stacks through
 * sealedVersion, and ends by updating the open menu; sealReleasedItems is public and can also run
 * on its own.
 */
package com.landavex;

import com.landavex.item.HollowMaskActivationHandler;
import com.landavex.player.BankaiTrialHandler;
import com.landavex.player.DangaiTrainingHandler;
import com.landavex.player.PlayerRaceHandler;
import com.landavex.player.ShikaiMeditationHandler;
import com.landavex.player.ZanpakutouSheatheHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class BleachResetCommands {
    private BleachResetCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The full character reset sits behind an extra confirm literal, and "character" has no
        // executes of its own, so typing /bleachreset character alone does not run anything.
        dispatcher.register(Commands.m_82127_("bleachreset")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("forms")
                        .executes(context -> reset(context.getSource(), executingPlayer(context.getSource()), false))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> reset(context.getSource(), EntityArgument.m_91474_(context, "player"), false))))
                .then(Commands.m_82127_("character")
                        .then(Commands.m_82127_("confirm")
                                .executes(context -> reset(context.getSource(), executingPlayer(context.getSource()), true))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> reset(context.getSource(), EntityArgument.m_91474_(context, "player"), true)))))
        );
    }

    private static int reset(CommandSourceStack source, ServerPlayer player, boolean entireCharacter) {
        if (player == null) {
            return 0;
        }

        // resetForms runs in both modes, so a character reset is a superset of a forms reset; the
        // tag wipe comes after it and removes any Bleach-prefixed keys the handlers wrote.
        resetForms(player);
        if (entireCharacter) {
            clearAllBleachPlayerTags(player);
            ZanpakutouSheatheHandler.clearSheathed(player);
            PlayerRaceHandler.resetCharacterState(player);
        }

        // The name is captured once for the lazily built success message.
        String targetName = player.m_36316_().getName();
        source.m_288197_(() -> Component.m_237113_(entireCharacter
                ? "Bleach character completely reset for " + targetName + "."
                : "Bleach forms and transformation progress reset for " + targetName + "."), true);
        return 1;
    }

    private static void resetForms(ServerPlayer player) {
        // Running sessions (meditation, Bankai trial) are ended first, then quest, meditation and
        // transformation state are reset, and only after that are the physical items swapped.
        ShikaiMeditationHandler.closeMeditation(player);
        BankaiTrialHandler.cancelTrialForReset(player);
        DangaiTrainingHandler.resetDangaiQuest(player);
        ShikaiMeditationHandler.resetProgress(player);
        PlayerRaceHandler.resetTransformationState(player);
        HollowMaskActivationHandler.clearActivateMaskCooldown(player);
        removeEquippedMask(player);
        sealReleasedItems(player);
        // Runs last, after every slot change above, so the update on f_36096_ sees the final
        // inventory.
        player.f_36096_.m_38946_();
    }

    private static void removeEquippedMask(ServerPlayer player) {
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        // Only a hollow mask in the head slot is moved; any other helmet stays where it is.
        if (!helmet.m_150930_(Bleach_mod.HOLLOW_MASK.get())) {
            return;
        }
        // A copy is taken before the slot is emptied, and only the copy loses its activation and
        // mastery tags; all other tags stay on it.
        ItemStack maskToGive = helmet.m_41777_();
        if (maskToGive.m_41782_()) {
            maskToGive.m_41784_().m_128473_("BleachAutoActivatedMask");
            // Mask mastery is not kept on the returned copy.
            maskToGive.m_41784_().m_128473_("BleachMaskMastery");
        }
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        // If the inventory cannot take the mask, the code falls back to dropping it, so the mask
        // is not simply discarded.
        if (!player.m_150109_().m_36054_(maskToGive)) {
            player.m_36176_(maskToGive, false);
        }
    }

    /**
     * Replaces released weapons in the inventory and the sheath with their sealed forms, keeping their tags,
     * and strips activation and mastery tags from hollow masks in the inventory.
     */
    public static void sealReleasedItems(ServerPlayer player) {
        // Walks every inventory slot by index. A released weapon is replaced with a new sealed
        // stack of count one that carries a copy of the old tag, unlike the sheathed stack below,
        // which keeps its count.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            Item sealed = sealedVersion(stack);
            if (sealed != null) {
                ItemStack sealedStack = new ItemStack(sealed);
                if (stack.m_41782_()) {
                    // The sealed stack gets a copy of the compound, not the released stack's own
                    // instance.
                    sealedStack.m_41751_(stack.m_41783_().m_6426_());
                }
                player.m_150109_().m_6836_(i, sealedStack);
            } else if (stack.m_150930_(Bleach_mod.HOLLOW_MASK.get())) {
                if (stack.m_41782_()) {
                    stack.m_41784_().m_128473_("BleachAutoActivatedMask");
                    stack.m_41784_().m_128473_("BleachMaskMastery");
                }
            }
        }
        // The sheathed weapon is held by ZanpakutouSheatheHandler outside the inventory loop; when
        // sealedVersion returns null, it is left as it is.
        ItemStack sheathed = ZanpakutouSheatheHandler.getSheathed(player);
        Item sealedSheathedItem = sealedVersion(sheathed);
        if (sealedSheathedItem != null) {
            ItemStack sealedSheathedStack = new ItemStack(sealedSheathedItem, sheathed.m_41613_());
            if (sheathed.m_41782_()) {
                sealedSheathedStack.m_41751_(sheathed.m_41783_().m_6426_());
            }
            ZanpakutouSheatheHandler.setSheathed(player, sealedSheathedStack);
        }
    }

    /**
     * Maps each listed released form to its sealed base item, for example Tensa Zangetsu or the
     * Dangai form to Zangetsu. It returns null for anything not listed, including sealed weapons,
     * and callers take that null as "skip this stack".
     */
    private static Item sealedVersion(ItemStack stack) {
        if (stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()) || stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get()) || stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
            return Bleach_mod.ZANGETSU.get();
        } else if (stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get()) || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())) {
            return Bleach_mod.HYORINMARU.get();
        } else if (stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get()) || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())) {
            return Bleach_mod.SODE_NO_SHIRAYUKI.get();
        } else if (stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get()) || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            return Bleach_mod.SAKANADE.get();
        } else if (stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
            return Bleach_mod.KYOKA_SUIGETSU.get();
        } else if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get()) || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
            return Bleach_mod.NOZARASHI.get();
        } else if (stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get()) || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            return Bleach_mod.RYUJIN_JAKKA.get();
        } else if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get()) || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            return Bleach_mod.MURCIELAGO_SEALED.get();
        }
        return null;
    }

    /** Removes every persistent player tag whose key starts with "Bleach", including those in the persisted compound. */
    private static void clearAllBleachPlayerTags(ServerPlayer player) {
        // The keys are copied into a list before removal, so the compound is not changed while its
        // key set is being iterated.
        CompoundTag playerData = player.getPersistentData();
        for (String key : new ArrayList<>(playerData.m_128431_())) {
            if (key.startsWith("Bleach")) {
                playerData.m_128473_(key);
            }
        }

        // The nested compound is cleaned the same way and then written back under the same key, so
        // the removals are stored even when the lookup yields a new compound for a missing key.
        CompoundTag persisted = playerData.m_128469_("PlayerPersisted");
        for (String key : new ArrayList<>(persisted.m_128431_())) {
            if (key.startsWith("Bleach")) {
                persisted.m_128473_(key);
            }
        }
        playerData.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Same console guard as in the other command classes: it sends a hint and returns null when
     * the source is not a player.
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
