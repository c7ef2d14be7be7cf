/*
 * Stores, clears and resolves a disguise item id kept in the tag of Kyoka Suigetsu stacks.
 * setDisguise writes the id only for a registered item other than Items.f_41852_. getDisguiseStack
 * reads the current key, falls back to the legacy key when the current value is blank, and returns
 * ItemStack.f_41583_ whenever no valid item resolves.
 */
package com.landavex.item;

import com.landavex.Bleach_mod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ZanpakutouDisguiseHandler {
    public static final String DISGUISE_ITEM_TAG = "BleachZanpakutouDisguiseItem";
    public static final String LEGACY_DISGUISE_BLOCK_TAG = "BleachZanpakutouDisguiseBlock";

    private ZanpakutouDisguiseHandler() {
    }

    public static boolean isKyokaSuigetsu(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get()) || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
    }

    /**
     * The registry lookup runs before the stack check. Writing the new key also removes the legacy
     * key, so only the new key is consulted afterwards.
     */
    public static void setDisguise(ItemStack stack, ResourceLocation itemId) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
        if (!isKyokaSuigetsu(stack) || item == Items.f_41852_) {
            return;
        }
        stack.m_41784_().m_128359_(DISGUISE_ITEM_TAG, itemId.toString());
        stack.m_41784_().m_128473_(LEGACY_DISGUISE_BLOCK_TAG);
    }

    /**
     * Touches the tag only when the stack passes m_41782_.
     */
    public static void clearDisguise(ItemStack stack) {
        if (stack.m_41782_()) {
            stack.m_41784_().m_128473_(DISGUISE_ITEM_TAG);
            stack.m_41784_().m_128473_(LEGACY_DISGUISE_BLOCK_TAG);
        }
    }

    /**
     * Returns a fresh stack of the resolved item. A non-Kyoka stack, a stack failing m_41782_,
     * blank values under both keys, a null id, an unregistered id, or a result of Items.f_41852_
     * all give ItemStack.f_41583_.
     */
    public static ItemStack getDisguiseStack(ItemStack stack) {
        if (!isKyokaSuigetsu(stack) || !stack.m_41782_()) {
            return ItemStack.f_41583_;
        }
        String itemName = stack.m_41784_().m_128461_(DISGUISE_ITEM_TAG);
        if (itemName.isBlank()) {
            itemName = stack.m_41784_().m_128461_(LEGACY_DISGUISE_BLOCK_TAG);
        }
        if (itemName.isBlank()) {
            return ItemStack.f_41583_;
        }
        ResourceLocation itemId = ResourceLocation.m_135820_(itemName);
        if (itemId == null || !BuiltInRegistries.f_257033_.m_7804_(itemId)) {
            return ItemStack.f_41583_;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
        return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
    }
}
