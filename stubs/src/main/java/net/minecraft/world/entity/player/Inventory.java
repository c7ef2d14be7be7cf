// Stand-in for the host class net.minecraft.world.entity.player.Inventory: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Inventory {
    static final int MAIN_SIZE = 36;
    static final int ARMOR_START = 36;
    static final int OFFHAND_SLOT = 40;

    public final Player player;
    public int f_35977_;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int m_6643_() {
        return items.length;
    }

    public int getContainerSize() {
        return m_6643_();
    }

    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    public ItemStack getItem(int slot) {
        return m_8020_(slot);
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) {
            items[slot] = stack == null ? ItemStack.EMPTY : stack;
        }
    }

    public void setItem(int slot, ItemStack stack) {
        m_6836_(slot, stack);
    }

    public int m_36062_() {
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (items[i].m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns false when the main slots fill even though part of the stack was already placed,
     * whereas the game returns true when any was added, fills the selected and offhand stacks
     * first and lets creative players take everything.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack existing = items[i];
            if (!existing.m_41619_() && ItemStack.isSameItemSameTags(existing, stack)) {
                int moved = Math.min(stack.m_41613_(), existing.getMaxStackSize() - existing.m_41613_());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36062_();
            if (free < 0) {
                return false;
            }
            int moved = Math.min(stack.m_41613_(), stack.getMaxStackSize());
            items[free] = stack.m_255036_(moved);
            stack.m_41774_(moved);
        }
        return true;
    }

    public boolean add(ItemStack stack) {
        return m_36054_(stack);
    }

    public void m_6596_() {
    }

    public void setChanged() {
        m_6596_();
    }

    public void tick(Level level) {
        for (int i = 0; i < items.length; i++) {
            items[i].inventoryTick(level, player, i, i == f_35977_);
        }
    }
}
