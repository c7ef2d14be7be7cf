/*
 * A scrollable grid of registered items, skipping Items.f_41852_ and any item whose m_7968_ stack
 * reports m_41619_; clicking one stores its id in a static field and closes the screen. The static
 * selectedBlockId outlives the screen. hasPendingSelection reads it, and consumeSelectedBlock
 * returns and clears it, so each pick is handed out once. The grid size comes from columns and
 * rows, which are recomputed on every call, and scrollRow shifts which rows are shown. m_88315_
 * and hoveredIndex must use the same left, top and slot size, or a click would pick a different
 * item from the one drawn.
 */
package com.landavex.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ZanpakutouDisguiseSelectionScreen extends Screen {
    private static final int SLOT_SIZE = 20;
    private static final int ITEM_OFFSET = 2;
    /**
     * Built once when the class is initialised, from the registry contents at that moment.
     */
    private static final List<ItemEntry> ITEMS = createItemList();

    /**
     * Static so the choice survives closing the screen; null means nothing is pending.
     */
    private static ResourceLocation selectedBlockId;
    /**
     * First visible row, kept by m_6050_ between 0 and the last row that still fills the grid.
     */
    private int scrollRow;

    public ZanpakutouDisguiseSelectionScreen() {
        super(Component.m_237113_("Choose appearance"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new ZanpakutouDisguiseSelectionScreen());
    }

    public static boolean hasPendingSelection() {
        return selectedBlockId != null;
    }

    public static ResourceLocation consumeSelectedBlock() {
        ResourceLocation blockId = selectedBlockId;
        selectedBlockId = null;
        return blockId;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);

        int left = 16;
        int top = 26;
        int columns = columns();
        int rows = rows();
        int visibleSlots = columns * rows;
        // With 10 columns and scrollRow 3, drawing starts at item 30.
        int firstIndex = scrollRow * columns;

        guiGraphics.m_280509_(left - 8, top - 22, left + columns * SLOT_SIZE + 8, top + rows * SLOT_SIZE + 8, 0xD0202020);
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, left, top - 16, 0xFFFFFF, false);

        for (int slot = 0; slot < visibleSlots; slot++) {
            int index = firstIndex + slot;
            // Stops at the end of the list, so the last row may be partly empty.
            if (index >= ITEMS.size()) {
                break;
            }
            int x = left + (slot % columns) * SLOT_SIZE;
            int y = top + (slot / columns) * SLOT_SIZE;
            boolean hovered = mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE;
            // The background is 18 pixels square inside a 20-pixel slot, leaving a 2-pixel gap
            // between slots.
            guiGraphics.m_280509_(x, y, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, hovered ? 0x80FFFFFF : 0x80282828);
            guiGraphics.m_280480_(ITEMS.get(index).stack(), x + ITEM_OFFSET, y + ITEM_OFFSET);
            if (hovered) {
                guiGraphics.m_280153_(this.f_96547_, ITEMS.get(index).stack(), mouseX, mouseY);
            }
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int index = hoveredIndex(mouseX, mouseY);
        // On a partly filled last row hoveredIndex can point past the list end, so the size check
        // must come before get.
        if (index >= 0 && index < ITEMS.size()) {
            selectedBlockId = ITEMS.get(index).id();
            m_7379_();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Total rows is the item count divided by columns, rounded up, minus the visible rows: 95
        // items in 10 columns and 4 rows gives 10 - 4 = 6.
        int maxScrollRow = Math.max(0, (ITEMS.size() + columns() - 1) / columns() - rows());
        // Moves one row per event, using only the sign of delta (positive scrolls up), and clamps
        // to 0 through the maximum.
        scrollRow = Math.max(0, Math.min(maxScrollRow, scrollRow - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private int hoveredIndex(double mouseX, double mouseY) {
        int left = 16;
        int top = 26;
        int columns = columns();
        int rows = rows();
        // Points left of or above the grid are rejected before dividing, because integer division
        // would turn small negatives into column or row 0; for example, x of 11 gives -5 / 20 = 0.
        if (mouseX < left || mouseY < top) {
            return -1;
        }
        int column = ((int) mouseX - left) / SLOT_SIZE;
        int row = ((int) mouseY - top) / SLOT_SIZE;
        if (column < 0 || column >= columns || row < 0 || row >= rows) {
            return -1;
        }
        // Adds scrollRow so the index matches the item drawn in that slot after scrolling.
        return (scrollRow + row) * columns + column;
    }

    private int columns() {
        // Leaves 16 pixels on each side, and never fewer than one column.
        return Math.max(1, (this.f_96543_ - 32) / SLOT_SIZE);
    }

    private int rows() {
        // Subtracts the 26 top offset plus 16 at the bottom, and never gives fewer than one row.
        return Math.max(1, (this.f_96544_ - 42) / SLOT_SIZE);
    }

    private static List<ItemEntry> createItemList() {
        List<ItemEntry> entries = new ArrayList<>();
        for (Item item : BuiltInRegistries.f_257033_) {
            if (item == Items.f_41852_ || item.m_7968_().m_41619_()) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            entries.add(new ItemEntry(id, new ItemStack(item)));
        }
        return entries;
    }

    private record ItemEntry(ResourceLocation id, ItemStack stack) {
    }
}
