/*
 * Shows a status panel built from a snapshot of player values that is passed to open, and it does
 * not refresh while the screen stays open. The constructor clamps or replaces each value once, so
 * drawing never has to handle negatives, blanks or a zero divisor. Setup adds an Evolve button
 * only when evolving is allowed. Drawing then paints the panel, the text rows, the skill XP bar
 * and the evolution label, with widgets drawn last. The button sends an evolve request to the
 * server and closes the screen without waiting for a reply.
 */
package com.landavex.client;

import com.landavex.network.BleachNetwork;
import com.landavex.network.EvolveRacePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.PacketDistributor;

public class BleachMenuScreen extends Screen {
    /**
     * The panel is 260 by 210 pixels and centred on the screen; setup and drawing each recompute
     * the same top-left corner from these values.
     */
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 210;

    private final String race;
    private final int maskMastery;
    private final int raceProgression;
    private final boolean canEvolve;
    private final int evolutionStage;
    private final int skillLevel;
    private final int skillXp;
    private final int skillXpForNextLevel;
    private final String unlockedSkill;
    private final int spiritualPressure;
    private final int maxSpiritualPressure;

    public BleachMenuScreen(String race, int maskMastery, int raceProgression, boolean canEvolve, int evolutionStage,
                            int skillLevel, int skillXp, int skillXpForNextLevel, String unlockedSkill,
                            int spiritualPressure, int maxSpiritualPressure) {
        super(Component.m_237113_("Bleach Mod"));
        // A null or blank race is shown as "Unknown", so the Race row never shows an empty string.
        this.race = race == null || race.isBlank() ? "Unknown" : race;
        // Percent values are clamped to 0–100: 130 becomes 100, and -5 becomes 0.
        this.maskMastery = Math.max(0, Math.min(100, maskMastery));
        this.raceProgression = Math.max(0, Math.min(100, raceProgression));
        this.canEvolve = canEvolve;
        // Stage is kept within 0–4, which matches the four labels in the drawing code; stage 0
        // shows no evolution line.
        this.evolutionStage = Math.max(0, Math.min(4, evolutionStage));
        this.skillLevel = Math.max(1, skillLevel);
        this.skillXp = Math.max(0, skillXp);
        // At least 1, so the XP bar's division by this value can never divide by zero.
        this.skillXpForNextLevel = Math.max(1, skillXpForNextLevel);
        this.unlockedSkill = unlockedSkill == null || unlockedSkill.isBlank() ? "Locked" : unlockedSkill;
        this.spiritualPressure = Math.max(0, spiritualPressure);
        // The maximum is raised to at least the current value, so current 50 with max 40 is shown
        // as 50/50 and never as current above max.
        this.maxSpiritualPressure = Math.max(this.spiritualPressure, maxSpiritualPressure);
    }

    public static void open(String race, int maskMastery, int raceProgression, boolean canEvolve, int evolutionStage,
                            int skillLevel, int skillXp, int skillXpForNextLevel, String unlockedSkill,
                            int spiritualPressure, int maxSpiritualPressure) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing opens unless a local player exists, for example while no world is loaded.
        if (minecraft.f_91074_ != null) {
            minecraft.m_91152_(new BleachMenuScreen(race, maskMastery, raceProgression, canEvolve, evolutionStage,
                    skillLevel, skillXp, skillXpForNextLevel, unlockedSkill, spiritualPressure,
                    maxSpiritualPressure));
        }
    }

    @Override
    protected void m_7856_() {
        // When evolving is not allowed, the screen has no widgets at all.
        if (!this.canEvolve) {
            return;
        }

        int x = this.f_96543_ / 2 - PANEL_WIDTH / 2;
        int y = this.f_96544_ / 2 - PANEL_HEIGHT / 2;

        // The button sits 100 px in from the panel's right edge, at y+150, on the same row as the
        // Race Progression text, which starts at x+24 and ends before it.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Evolve"), button -> evolveAndClose())
                .m_252987_(x + PANEL_WIDTH - 100, y + 150, 76, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first so that the panel fills, text and later widgets paint over
        // it.
        this.m_280273_(guiGraphics);

        int x = this.f_96543_ / 2 - PANEL_WIDTH / 2;
        int y = this.f_96544_ / 2 - PANEL_HEIGHT / 2;

        // The outer fill is a border, and the second fill is inset by 2 px with a lighter, more
        // opaque colour to form the panel body.
        guiGraphics.m_280509_(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xDD101014);
        guiGraphics.m_280509_(x + 2, y + 2, x + PANEL_WIDTH - 2, y + PANEL_HEIGHT - 2, 0xCC202028);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y + 16, 0xFFFFFF);
        guiGraphics.m_280056_(this.f_96547_, "Mask Mastery: " + this.maskMastery + "%", x + 24, y + 40, 0xE8E8E8, false);
        guiGraphics.m_280056_(this.f_96547_, "Race: " + this.race, x + 24, y + 58, 0xE8E8E8, false);
        guiGraphics.m_280056_(this.f_96547_, "Level: " + this.skillLevel, x + 24, y + 76, 0xE8E8E8, false);
        guiGraphics.m_280056_(this.f_96547_, "Spiritual Pressure: " + this.spiritualPressure + "/" + this.maxSpiritualPressure,
                x + 24, y + 94, 0xD8F8FF, false);
        drawSkillXpBar(guiGraphics, x + 24, y + 108);
        guiGraphics.m_280056_(this.f_96547_, "Skill: " + this.unlockedSkill, x + 24, y + 132,
                this.unlockedSkill.equals("Locked") ? 0xA8A8A8 : 0xD8F8FF, false);
        guiGraphics.m_280056_(this.f_96547_, "Race Progression: " + this.raceProgression + "%", x + 24, y + 150, 0xE8E8E8, false);

        // The checks run from the highest stage down, so only one label is drawn: 4 gives
        // Arrancar, 1 gives Gillian, and 0 draws nothing.
        if (this.evolutionStage >= 4) {
            guiGraphics.m_280056_(this.f_96547_, "Evolution: Arrancar", x + 24, y + 174, 0xD8D8FF, false);
        } else if (this.evolutionStage >= 3) {
            guiGraphics.m_280056_(this.f_96547_, "Evolution: Vasto Lorde", x + 24, y + 174, 0xD8D8FF, false);
        } else if (this.evolutionStage >= 2) {
            guiGraphics.m_280056_(this.f_96547_, "Evolution: Adjuchas", x + 24, y + 174, 0xD8D8FF, false);
        } else if (this.evolutionStage >= 1) {
            guiGraphics.m_280056_(this.f_96547_, "Evolution: Gillian", x + 24, y + 174, 0xD8D8FF, false);
        }

        // The parent draws the widgets last, so the Evolve button appears on top of the panel.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void drawSkillXpBar(GuiGraphics guiGraphics, int x, int y) {
        int barWidth = 180;
        int barHeight = 8;
        // The fill is a share of 180 px: 45 of 100 XP gives 180 × 0.45 = 81 px, and XP above the
        // requirement is capped at 180.
        int filledWidth = Math.max(0, Math.min(barWidth, (int) (barWidth * ((float) this.skillXp / this.skillXpForNextLevel))));

        // Three layers are drawn: a dark frame, an inner track inset by 1 px, and then the light
        // fill starting from the same inset corner.
        guiGraphics.m_280509_(x, y, x + barWidth, y + barHeight, 0xFF111116);
        guiGraphics.m_280509_(x + 1, y + 1, x + barWidth - 1, y + barHeight - 1, 0xFF2E2E38);
        guiGraphics.m_280509_(x + 1, y + 1, x + 1 + filledWidth, y + barHeight - 1, 0xFFECF7FF);
        guiGraphics.m_280056_(this.f_96547_, this.skillXp + "/" + this.skillXpForNextLevel + " XP", x, y + 10, 0xC8E8E8E8, false);
    }

    private void evolveAndClose() {
        // The packet carries no fields, so the server must decide on its own whether the player
        // may evolve.
        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new EvolveRacePacket());
        this.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
