/*
 * A small screen that shows a meditation level and percentage supplied by openOrUpdate and sends a
 * SoulFocusPacket when Focus is pressed. openOrUpdate updates the current SoulMeditationScreen in
 * place if one is showing, and otherwise opens a new one. A press starts a local 60-tick cooldown
 * that m_86600_ counts down. refreshButton keeps the label, active flag and visibility in step
 * with that cooldown and with completed.
 */
package com.landavex.client;

import com.landavex.network.BleachNetwork;
import com.landavex.network.SoulFocusPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.PacketDistributor;

public final class SoulMeditationScreen extends Screen {
    private int meditationLevel;
    private int percent;
    private int cooldownTicks;
    private boolean completed;
    private Button focusButton;

    private SoulMeditationScreen(int meditationLevel, int percent, int cooldownTicks, boolean completed) {
        super(Component.m_237113_("Soul Meditation"));
        update(meditationLevel, percent, cooldownTicks, completed);
    }

    public static void openOrUpdate(int meditationLevel, int percent, int cooldownTicks, boolean completed) {
        Minecraft minecraft = Minecraft.m_91087_();
        // An existing screen keeps its button, so only its state and flags need refreshing.
        if (minecraft.f_91080_ instanceof SoulMeditationScreen screen) {
            screen.update(meditationLevel, percent, cooldownTicks, completed);
            screen.refreshButton();
        } else {
            minecraft.m_91152_(new SoulMeditationScreen(meditationLevel, percent, cooldownTicks, completed));
        }
    }

    @Override
    protected void m_7856_() {
        // The cooldown starts locally right after sending, which blocks repeat presses without
        // waiting for new values; 60 ticks shows as Focus (3s).
        focusButton = m_142416_(Button.m_253074_(Component.m_237113_("Focus"), button -> {
            BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new SoulFocusPacket());
            cooldownTicks = 60;
            refreshButton();
        }).m_252987_(this.f_96543_ / 2 - 70, this.f_96544_ / 2 + 34, 140, 22).m_253136_());
        refreshButton();
    }

    @Override
    public void m_86600_() {
        // Refreshes once per step so the seconds on the label count down; at 0 nothing changes.
        if (cooldownTicks > 0) {
            cooldownTicks--;
            refreshButton();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int left = this.f_96543_ / 2 - 130;
        int top = this.f_96544_ / 2 - 70;
        graphics.m_280509_(left, top, left + 260, top + 140, 0xE0151722);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 15, 0xFFF2F4FF);
        graphics.m_280137_(this.f_96547_, "Meditation Level " + meditationLevel + "  " + percent + "%", this.f_96543_ / 2, top + 42, 0xFFD7E5FF);
        int barX = this.f_96543_ / 2 - 100;
        int barY = top + 60;
        graphics.m_280509_(barX - 1, barY - 1, barX + 201, barY + 13, 0xFF080A10);
        graphics.m_280509_(barX, barY, barX + 200, barY + 12, 0xFF343A4D);
        // percent is held in 0–100, so percent * 2 fills 0 to 200 pixels, matching the 200-wide
        // track; 37% gives 74 pixels.
        graphics.m_280509_(barX, barY, barX + percent * 2, barY + 12, 0xFFB7D9FF);
        if (completed) {
            graphics.m_280137_(this.f_96547_, "Your Zanpakuto has answered.", this.f_96543_ / 2, top + 87, 0xFFFFD36A);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void update(int meditationLevel, int percent, int cooldownTicks, boolean completed) {
        // Keeps the level in 1–3 and the percent in 0–100, so the text and bar stay inside their
        // bounds.
        this.meditationLevel = Math.max(1, Math.min(3, meditationLevel));
        this.percent = Math.max(0, Math.min(100, percent));
        this.cooldownTicks = Math.max(0, cooldownTicks);
        this.completed = completed;
    }

    private void refreshButton() {
        if (focusButton == null) {
            return;
        }
        // Once completed the button is hidden, but its active flag and label still track the
        // cooldown.
        focusButton.f_93624_ = !completed;
        focusButton.f_93623_ = cooldownTicks <= 0;
        focusButton.m_93666_(cooldownTicks > 0
                ? Component.m_237113_("Focus (" + (int) Math.ceil(cooldownTicks / 20.0F) + "s)")
                : Component.m_237113_("Focus"));
    }
}
