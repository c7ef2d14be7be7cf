package com.landavex.item;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

/**
 * The mask worn in the head slot. All of its state (auto activation, mastery, style, expiry,
 * curse of binding) lives in the stack's tags, set by HollowMaskActivationHandler.
 */
public class HollowMaskItem extends ArmorItem {
    public HollowMaskItem(ArmorMaterial material, Properties properties) {
        super(material, Type.HELMET, properties);
    }
}
