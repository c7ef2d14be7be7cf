// Stand-in for the host class net.minecraft.world.inventory.AbstractContainerMenu: only what the mod uses (see README, stubs/).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    private ItemStack carried = ItemStack.EMPTY;

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void m_38946_() {
    }

    public void broadcastChanges() {
        m_38946_();
    }
}
