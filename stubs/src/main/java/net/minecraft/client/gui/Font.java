// Stand-in for the host class net.minecraft.client.gui.Font: only what the mod uses (see README, stubs/).
package net.minecraft.client.gui;

public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text.length() * 6;
    }
}
