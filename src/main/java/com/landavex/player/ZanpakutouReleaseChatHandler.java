/*
 * Watches server chat for release phrases and, when the player holds a matching zanpakuto item,
 * passes that hand to AwakeZangetsuPacket.awakeFromChat. The message is normalized first. The
 * special phrase "calm down" then looks for any item on the released list and passes true as an
 * extra argument; any other phrase is mapped to a predicate over item stacks. Each phrase acts
 * only on an item in hand, with m_21205_ tested before m_21206_, and the chat event itself is not
 * cancelled here.
 */
package com.landavex.player;

import com.landavex.Bleach_mod;
import com.landavex.network.AwakeZangetsuPacket;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class ZanpakutouReleaseChatHandler {
    private ZanpakutouReleaseChatHandler() {}

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Normalizing lets spacing and case vary, so "  Tensa   ZANGETSU " matches "tensa
        // zangetsu".
        String phrase = normalize(event.getRawText());

        // "calm down" is handled apart from the phrase table and returns whether or not a matching
        // item is held, so it never falls through to a release lookup.
        if ("calm down".equals(phrase)) {
            InteractionHand hand = findHand(player, ZanpakutouReleaseChatHandler::isPreviousStageSource);
            if (hand != null) {
                AwakeZangetsuPacket.awakeFromChat(player, hand, true);
            }
            return;
        }

        InteractionHand hand = findReleaseHand(player, phrase);
        if (hand != null) {
            AwakeZangetsuPacket.awakeFromChat(player, hand);
        }
    }

    /**
     * Several phrases share one predicate, so the short name and the command act alike; for
     * example, "collapse" and "sakanade" both need SAKANADE. An unknown phrase yields null, and
     * the message stays ordinary chat.
     */
    private static InteractionHand findReleaseHand(ServerPlayer player, String phrase) {
        Predicate<ItemStack> source = switch (phrase) {
            case "zangetsu" -> stack -> stack.m_150930_(Bleach_mod.ZANGETSU.get());
            case "tensa zangetsu" -> stack -> stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get());
            case "mugetsu" -> stack -> stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get());
            case "hyorinmaru", "sit upon the frozen heavens" -> stack -> stack.m_150930_(Bleach_mod.HYORINMARU.get());
            case "daiguren hyorinmaru" -> stack -> stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get());
            case "sakanade", "collapse" -> stack -> stack.m_150930_(Bleach_mod.SAKANADE.get());
            case "sakashima yokoshima" -> stack -> stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get());
            case "sode no shirayuki", "dance" -> stack -> stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get());
            case "hakka no togame" -> stack -> stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get());
            case "nozarashi", "drink", "devour the world" -> stack -> stack.m_150930_(Bleach_mod.NOZARASHI.get());
            case "kyoka suigetsu", "shatter" -> stack -> stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get());
            case "ryujin jakka", "reduce all creation to ashes" ->
                    stack -> stack.m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
                            || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get());
            case "zanka no tachi" -> stack -> stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
            // The "bankai" phrase accepts any of the six shikai items listed in
            // isBankaiReleaseSource, so one phrase covers all six.
            case "bankai" -> ZanpakutouReleaseChatHandler::isBankaiReleaseSource;
            case "enclose" -> stack -> stack.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get());
            default -> null;
        };
        return source == null ? null : findHand(player, source);
    }

    /**
     * When both hands match, m_21205_ wins and MAIN_HAND is returned; null means neither held
     * stack matched and the caller does nothing.
     */
    private static InteractionHand findHand(ServerPlayer player, Predicate<ItemStack> source) {
        if (source.test(player.m_21205_())) {
            return InteractionHand.MAIN_HAND;
        }
        if (source.test(player.m_21206_())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * These fifteen items are what "calm down" accepts; sealed items such as ZANGETSU or
     * HYORINMARU are not among them.
     */
    private static boolean isPreviousStageSource(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
    }

    private static boolean isBankaiReleaseSource(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
    }

    private static String normalize(String text) {
        return text.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
    }
}
