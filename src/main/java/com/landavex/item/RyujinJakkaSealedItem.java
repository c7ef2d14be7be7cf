/*
 * Swaps the held item for another item on use, keeping the stack count and a copy of its tag data.
 * The staff form always swaps to the second sealed item; the other form swaps to the base item
 * only while m_6144_ is true. The swap runs only when m_5776_ is false.
 */
package com.landavex.item;

import com.landavex.Bleach_mod;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RyujinJakkaSealedItem extends ZangetsuItem {
    private final boolean staffForm;

    public RyujinJakkaSealedItem(Item.Properties properties, double attackDamageModifier, double attackSpeedModifier, boolean staffForm) {
        super(properties, attackDamageModifier, attackSpeedModifier);
        this.staffForm = staffForm;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack current = player.m_21120_(hand);
        // The non-staff form passes the use through unchanged unless m_6144_ is true.
        if (!staffForm && !player.m_6144_()) {
            return InteractionResultHolder.m_19098_(current);
        }

        if (!level.m_5776_()) {
            Item target = staffForm
                    ? Bleach_mod.RYUJIN_JAKKA_SEALED_2.get()
                    : Bleach_mod.RYUJIN_JAKKA.get();
            ItemStack replacement = copyPersistentState(current, target);
            player.m_21008_(hand, replacement);
        }
        // Returns whatever is now in the hand, which on the swapping side is the replacement
        // stack.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }

    /**
     * Copies the count and, if present, a copy of the tag data, so the two stacks don't share one
     * tag object.
     */
    private static ItemStack copyPersistentState(ItemStack source, Item target) {
        ItemStack replacement = new ItemStack(target, source.m_41613_());
        if (source.m_41782_()) {
            replacement.m_41751_(source.m_41783_().m_6426_());
        }
        return replacement;
    }
}
