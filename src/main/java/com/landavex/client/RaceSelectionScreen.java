/*
 * A two-button screen where the player picks a race; the choice is sent to the server as a
 * SelectPlayerRacePacket and the screen then closes through m_7379_. open does nothing while
 * f_91074_ is null. Both buttons share one layout computed from the constants and one handler,
 * choose, which receives a fixed lowercase string.
 */
package com.landavex.client;

import com.landavex.network.BleachNetwork;
import com.landavex.network.SelectPlayerRacePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.PacketDistributor;

public class RaceSelectionScreen extends Screen {
    private static final int BUTTON_WIDTH = 120;
    private static final int BUTTON_HEIGHT = 24;
    private static final int BUTTON_GAP = 12;

    public RaceSelectionScreen() {
        super(Component.m_237113_("Choose your race"));
    }

    public static void open() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.m_91152_(new RaceSelectionScreen());
        }
    }

    @Override
    protected void m_7856_() {
        // Two buttons plus the gap span 252. With f_96543_ at 400, Hollow starts at 200 - 126 = 74
        // and shinigami at 74 + 132 = 206.
        int totalWidth = BUTTON_WIDTH * 2 + BUTTON_GAP;
        // 8 below the vertical centre, so the 24-high buttons sit in the lower half of the
        // 116-high panel.
        int y = this.f_96544_ / 2 + 8;
        int hollowX = this.f_96543_ / 2 - totalWidth / 2;
        int shinigamiX = hollowX + BUTTON_WIDTH + BUTTON_GAP;

        // The lowercase string passed to choose, not the button label, is what goes into the
        // packet.
        m_142416_(Button.m_253074_(Component.m_237113_("Hollow"), button -> choose("hollow"))
                .m_252987_(hollowX, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("shinigami"), button -> choose("shinigami"))
                .m_252987_(shinigamiX, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);

        int panelWidth = 300;
        int panelHeight = 116;
        int panelLeft = this.f_96543_ / 2 - panelWidth / 2;
        int panelTop = this.f_96544_ / 2 - panelHeight / 2;

        guiGraphics.m_280509_(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xD0141418);
        guiGraphics.m_280509_(panelLeft + 2, panelTop + 2, panelLeft + panelWidth - 2, panelTop + panelHeight - 2, 0xC024242C);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelTop + 28, 0xFFFFFF);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void choose(String race) {
        // Sends first, then closes, so the choice is on its way before the screen goes away.
        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new SelectPlayerRacePacket(race));
        m_7379_();
    }
}
