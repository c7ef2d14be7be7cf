// Stand-in for the host class net.minecraft.client.gui.GuiGraphics: only what the mod uses (see README, stubs/).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final int width;
    private final int height;
    public final List<String> text = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    public int fills;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_280182_() {
        return width;
    }

    public int m_280206_() {
        return height;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Only counts the call; nothing is drawn, unlike the real fill.
        fills++;
    }

    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) {
        // Text is only recorded, and the returned end x uses the stub font's six-pixel width.
        text.add(s);
        return x + font.m_92895_(s);
    }

    public int m_280488_(Font font, String s, int x, int y, int color) {
        return m_280056_(font, s, x, y, color, true);
    }

    public int m_280614_(Font font, Component c, int x, int y, int color, boolean shadow) {
        return m_280056_(font, c.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String s, int x, int y, int color) {
        m_280056_(font, s, x - font.m_92895_(s) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component c, int x, int y, int color) {
        m_280137_(font, c.getString(), x, y, color);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        items.add(stack);
    }
}
