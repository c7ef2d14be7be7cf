/*
 * Classifies a player's zanpakutou as the Sakanade style or the default style. The player's stack
 * is checked in order: main hand, off hand, then, on the server only, the sheathed stack. Each
 * classification is stored in the player's persistent data, so getLastStyle can still answer when
 * no zanpakutou is carried.
 */
package com.landavex.item;

import com.landavex.Bleach_mod;
import com.landavex.player.ZanpakutouSheatheHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ZanpakutouStyleHandler {
    public static final String LAST_ZANPAKUTOU_STYLE_TAG = "BleachLastZanpakutouStyle";
    public static final String MASK_STYLE_TAG = "BleachMaskStyle";
    public static final String DEFAULT_STYLE = "default";
    public static final String SAKANADE_STYLE = "sakanade";

    private ZanpakutouStyleHandler() {
    }

    /**
     * Writes unconditionally, so any stack outside the Sakanade family, even a non-zanpakutou,
     * records the default style.
     */
    public static void rememberStyle(Player player, ItemStack stack) {
        player.getPersistentData().m_128359_(LAST_ZANPAKUTOU_STYLE_TAG, styleOf(stack));
    }

    /**
     * Any stored value other than the Sakanade style, including an empty one, is read back as the
     * default style.
     */
    public static String getLastStyle(Player player) {
        String style = player.getPersistentData().m_128461_(LAST_ZANPAKUTOU_STYLE_TAG);
        return SAKANADE_STYLE.equals(style) ? SAKANADE_STYLE : DEFAULT_STYLE;
    }

    /**
     * True for Sakanade, its shikai and Sakashima Yokoshima.
     */
    public static boolean isSakanade(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.SAKANADE.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get());
    }

    /**
     * Returns the style of the first stack that is a zanpakutou and overwrites the stored last
     * style as a side effect. If none is found, the stored last style is returned unchanged.
     */
    public static String getActiveStyle(Player player) {
        ItemStack mainHand = player.m_21120_(InteractionHand.MAIN_HAND);
        if (isZanpakutou(mainHand)) {
            return rememberAndReturn(player, mainHand);
        }

        ItemStack offHand = player.m_21120_(InteractionHand.OFF_HAND);
        if (isZanpakutou(offHand)) {
            return rememberAndReturn(player, offHand);
        }

        // The sheathed stack is read only for a ServerPlayer; a client-side Player skips it and
        // falls back to the stored style.
        if (player instanceof ServerPlayer serverPlayer) {
            ItemStack sheathed = ZanpakutouSheatheHandler.getSheathed(serverPlayer);
            if (isZanpakutou(sheathed)) {
                return rememberAndReturn(player, sheathed);
            }
        }
        return getLastStyle(player);
    }

    private static String rememberAndReturn(Player player, ItemStack stack) {
        String style = styleOf(stack);
        player.getPersistentData().m_128359_(LAST_ZANPAKUTOU_STYLE_TAG, style);
        return style;
    }

    private static String styleOf(ItemStack stack) {
        return isSakanade(stack) ? SAKANADE_STYLE : DEFAULT_STYLE;
    }

    /**
     * Any ZangetsuItem subclass counts here. This is broader than
     * ZanpakutouDisguiseHandler.isKyokaSuigetsu.
     */
    private static boolean isZanpakutou(ItemStack stack) {
        return stack.m_41720_() instanceof ZangetsuItem;
    }
}
