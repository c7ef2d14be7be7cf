/*
 * A client screen that shows a player's meditation progress from values passed to openOrUpdate,
 * and sends a MeditationInteractionPacket when its single button is pressed. openOrUpdate either
 * builds a new screen or, if a MeditationScreen is already current, pushes the values into it
 * through updateState, which clamps every int, and then calls refreshButton. The state selects one
 * of three modes: Shikai (progress 0–10), Bankai (bankaiProgress 0–30) once revealed is set, and a
 * Dangai mode chosen by isDangaiProgression. Rendering, getButtonText and refreshButton all branch
 * on the same mode test, so they must change together. A local cooldown counts down one step per
 * m_86600_ call and keeps the button inactive meanwhile.
 */
package com.landavex.client;

import com.landavex.network.BleachNetwork;
import com.landavex.network.CloseMeditationScreenPacket;
import com.landavex.network.MeditationInteractionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.PacketDistributor;

public class MeditationScreen extends Screen {
    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 190;
    private static final int BAR_WIDTH = 220;
    private static final int BAR_HEIGHT = 12;

    /**
     * Shikai count, held in 0–10 by updateState; at 10 the level display caps at 5 and the button
     * stays active regardless of cooldown.
     */
    private int progress;
    /**
     * Never below 0; it comes from openOrUpdate, is set to 200 after some presses, and drops by
     * one per m_86600_ call.
     */
    private int cooldownTicks;
    private String zanpakutouName;
    private boolean revealed;
    /**
     * Bankai count, held in 0–30; it is displayed instead of progress once revealed is set.
     */
    private int bankaiProgress;
    private boolean bankaiUnlocked;
    private int skillLevel;
    private boolean trialActive;
    private boolean dangaiTrainingStarted;
    /**
     * Dangai quest counter, held in 0–50 alongside tensaHits; questsComplete needs both at 50.
     */
    private int tensaGetsugaUses;
    private int tensaHits;
    private boolean dangaiUnlocked;
    private boolean mugetsuUnlocked;
    private boolean holdingDangai;

    /**
     * Makes m_7861_ send the close packet at most once per screen instance.
     */
    private boolean closePacketSent;
    /**
     * Null until m_7856_ builds it, which is why refreshButton checks for null first.
     */
    private Button interactionButton;

    private MeditationScreen(int progress, int cooldownTicks, String zanpakutouName, boolean revealed, int bankaiProgress,
                             boolean bankaiUnlocked, int skillLevel, boolean trialActive,
                             boolean dangaiTrainingStarted, int tensaGetsugaUses, int tensaHits,
                             boolean dangaiUnlocked, boolean mugetsuUnlocked, boolean holdingDangai) {
        super(Component.m_237113_("Meditate"));
        // Constructor arguments go through updateState, so a new screen gets the same clamping as
        // an update.
        updateState(progress, cooldownTicks, zanpakutouName, revealed, bankaiProgress, bankaiUnlocked,
                skillLevel, trialActive, dangaiTrainingStarted, tensaGetsugaUses, tensaHits, dangaiUnlocked,
                mugetsuUnlocked, holdingDangai);
    }

    public static void openOrUpdate(int progress, int cooldownTicks, String zanpakutouName, boolean revealed, int bankaiProgress,
                                    boolean bankaiUnlocked, int skillLevel, boolean trialActive, boolean dangaiTrainingStarted,
                                    int tensaGetsugaUses, int tensaHits, boolean dangaiUnlocked,
                                    boolean mugetsuUnlocked, boolean holdingDangai) {
        Minecraft minecraft = Minecraft.m_91087_();
        // When f_91074_ is null the call does nothing; no screen is opened or updated.
        if (minecraft.f_91074_ == null) {
            return;
        }
        // An existing MeditationScreen is updated in place rather than replaced, so it keeps its
        // button and closePacketSent flag.
        if (minecraft.f_91080_ instanceof MeditationScreen screen) {
            screen.updateState(progress, cooldownTicks, zanpakutouName, revealed, bankaiProgress, bankaiUnlocked,
                    skillLevel, trialActive, dangaiTrainingStarted, tensaGetsugaUses, tensaHits, dangaiUnlocked,
                    mugetsuUnlocked, holdingDangai);
            // updateState leaves the button alone, so its label and flags are refreshed here.
            screen.refreshButton();
            return;
        }
        minecraft.m_91152_(new MeditationScreen(progress, cooldownTicks, zanpakutouName, revealed, bankaiProgress,
                bankaiUnlocked, skillLevel, trialActive, dangaiTrainingStarted, tensaGetsugaUses, tensaHits,
                dangaiUnlocked, mugetsuUnlocked, holdingDangai));
    }

    @Override
    protected void m_7856_() {
        // Centres the panel: with f_96543_ at 400 the panel starts at 200 - 140 = 60.
        int panelLeft = this.f_96543_ / 2 - PANEL_WIDTH / 2;
        int panelTop = this.f_96544_ / 2 - PANEL_HEIGHT / 2;
        this.interactionButton = m_142416_(Button.m_253074_(getButtonText(), button -> {
            // The packet goes out on every press; the local cooldown below only governs the button
            // until openOrUpdate supplies new values.
            BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new MeditationInteractionPacket());
            // A 200-tick cooldown starts only while a step is unfinished: Shikai with progress
            // under 10, or Bankai with bankaiProgress under 30. The final press and Dangai mode
            // start none. 200 ticks shows as 10s on the label.
            if (!isDangaiProgression() && ((!revealed && progress < 10) || (revealed && bankaiProgress < 30))) {
                cooldownTicks = 200;
                refreshButton();
            }
        }).m_252987_(panelLeft + 45, panelTop + 145, 190, 22).m_253136_());
        // The builder only received the text, so visibility and active flags are set here for the
        // first time.
        refreshButton();
    }

    @Override
    public void m_86600_() {
        // Refreshes only while counting, so the seconds label and active flag follow each step; at
        // 0 nothing changes.
        if (cooldownTicks > 0) {
            cooldownTicks--;
            refreshButton();
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);

        int panelLeft = this.f_96543_ / 2 - PANEL_WIDTH / 2;
        int panelTop = this.f_96544_ / 2 - PANEL_HEIGHT / 2;

        // The inner fill is inset by 2 on each side, so the outer colour shows only as a 2-pixel
        // border.
        guiGraphics.m_280509_(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + PANEL_HEIGHT, 0xE00A0B13);
        guiGraphics.m_280509_(panelLeft + 2, panelTop + 2, panelLeft + PANEL_WIDTH - 2, panelTop + PANEL_HEIGHT - 2, 0xDC171929);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelTop + 16, 0xFFE9EEFF);

        // Dangai mode draws its own text and no level bar, but it still calls super so the button
        // is drawn.
        if (isDangaiProgression()) {
            renderDangaiProgression(guiGraphics, panelTop);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        int displayedProgress = revealed ? bankaiProgress : progress;
        int maxProgress = revealed ? 30 : 10;
        int maxLevel = revealed ? 15 : 5;
        // Each level covers two points. Progress 7 of 10 gives level 7/2+1 = 4 at 50%, and 10
        // jumps to the cap, level 5 at 100%. Bankai uses the same steps: 29 gives level 15 at 50%,
        // and 30 gives level 15 at 100%.
        int meditationLevel = displayedProgress >= maxProgress ? maxLevel : (displayedProgress / 2) + 1;
        int levelProgress = displayedProgress >= maxProgress ? 100 : (displayedProgress % 2) * 50;
        String progressionName = revealed ? "Bankai Progression" : "Shikai Progression";
        String progressText = progressionName + " - Level " + meditationLevel + "  " + levelProgress + "%";
        guiGraphics.m_280137_(this.f_96547_, progressText, this.f_96543_ / 2, panelTop + 48, 0xFFD8E3FF);

        int barX = this.f_96543_ / 2 - BAR_WIDTH / 2;
        int barY = panelTop + 66;
        // levelProgress is only 0, 50 or 100, so the fill is 0, 110 or 220 pixels.
        int fillWidth = Math.round(BAR_WIDTH * (levelProgress / 100.0F));

        guiGraphics.m_280509_(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, 0xFF070810);
        guiGraphics.m_280509_(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, 0xFF30364A);
        // At 0% the fill rectangle is skipped entirely.
        if (fillWidth > 0) {
            guiGraphics.m_280509_(barX, barY, barX + fillWidth, barY + BAR_HEIGHT, 0xFFB7CCFF);
        }

        if (revealed) {
            // The colour and the text prefix both switch on bankaiUnlocked.
            int color = bankaiUnlocked ? 0xFFFFD36A : 0xFF8FEAFF;
            String state = bankaiUnlocked ? "Bankai mastered: " : "Shikai: ";
            guiGraphics.m_280137_(this.f_96547_, state + zanpakutouName, this.f_96543_ / 2, panelTop + 86, color);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        // The packet is sent only while f_91074_ is non-null and only once; super runs in every
        // case.
        if (!closePacketSent && Minecraft.m_91087_().f_91074_ != null) {
            closePacketSent = true;
            BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new CloseMeditationScreenPacket());
        }
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void updateState(int progress, int cooldownTicks, String zanpakutouName, boolean revealed, int bankaiProgress,
                             boolean bankaiUnlocked, int skillLevel, boolean trialActive,
                             boolean dangaiTrainingStarted, int tensaGetsugaUses, int tensaHits,
                             boolean dangaiUnlocked, boolean mugetsuUnlocked, boolean holdingDangai) {
        // After clamping, every reader can rely on progress in 0–10, bankaiProgress in 0–30, quest
        // counts in 0–50 and skillLevel of at least 1.
        this.progress = Math.max(0, Math.min(10, progress));
        this.cooldownTicks = Math.max(0, cooldownTicks);
        // Null or blank names show as Unknown, so such a name can never match Zangetsu in
        // isDangaiProgression.
        this.zanpakutouName = zanpakutouName == null || zanpakutouName.isBlank() ? "Unknown" : zanpakutouName;
        this.revealed = revealed;
        this.bankaiProgress = Math.max(0, Math.min(30, bankaiProgress));
        this.bankaiUnlocked = bankaiUnlocked;
        this.skillLevel = Math.max(1, skillLevel);
        this.trialActive = trialActive;
        this.dangaiTrainingStarted = dangaiTrainingStarted;
        this.tensaGetsugaUses = Math.max(0, Math.min(50, tensaGetsugaUses));
        this.tensaHits = Math.max(0, Math.min(50, tensaHits));
        this.dangaiUnlocked = dangaiUnlocked;
        this.mugetsuUnlocked = mugetsuUnlocked;
        this.holdingDangai = holdingDangai;
    }

    private void refreshButton() {
        if (interactionButton == null) {
            return;
        }
        interactionButton.m_93666_(getButtonText());
        if (isDangaiProgression()) {
            // In Dangai mode the button is visible before dangaiUnlocked, and afterwards only
            // while holdingDangai is set and mugetsuUnlocked is not.
            interactionButton.f_93624_ = !dangaiUnlocked || (holdingDangai && !mugetsuUnlocked);
            // It is active before training starts, once both quests are done, or during that final
            // holding step; while quests are in progress it shows "Complete both quests" but stays
            // inactive.
            interactionButton.f_93623_ = !dangaiTrainingStarted || questsComplete() || (dangaiUnlocked && holdingDangai && !mugetsuUnlocked);
            return;
        }
        interactionButton.f_93624_ = true;
        // In Shikai, a full count keeps the button active through any cooldown; otherwise it waits
        // for the cooldown to reach 0.
        if (!revealed) {
            interactionButton.f_93623_ = progress >= 10 || cooldownTicks <= 0;
        } else {
            // In Bankai every condition must hold. For example, skillLevel 34 leaves the button
            // inactive even with bankaiProgress 30 and no cooldown.
            interactionButton.f_93623_ = !bankaiUnlocked && !trialActive && skillLevel >= 35 && (bankaiProgress >= 30 || cooldownTicks <= 0);
        }
    }

    /**
     * The checks run in the same priority as refreshButton, so the label tells why the button is
     * inactive; reordering them would give labels that disagree with the flags.
     */
    private net.minecraft.network.chat.Component getButtonText() {
        if (isDangaiProgression()) {
            if (dangaiUnlocked) {
                if (mugetsuUnlocked) {
                    return net.minecraft.network.chat.Component.m_237113_("Final Getsuga Tenshou unlocked");
                }
                return net.minecraft.network.chat.Component.m_237113_("Unlock the Final Getsuga Tenshou");
            }
            if (!dangaiTrainingStarted) {
                return net.minecraft.network.chat.Component.m_237113_("I want Zangetsu at full power!");
            }
            if (questsComplete()) {
                return net.minecraft.network.chat.Component.m_237113_("Transform");
            }
            return net.minecraft.network.chat.Component.m_237113_("Complete both quests");
        }
        if (revealed) {
            if (bankaiUnlocked) {
                return net.minecraft.network.chat.Component.m_237113_("Bankai mastered");
            }
            if (trialActive) {
                return net.minecraft.network.chat.Component.m_237113_("Trial in progress");
            }
            if (skillLevel < 35) {
                return net.minecraft.network.chat.Component.m_237113_("Requires level 35");
            }
            if (bankaiProgress >= 30) {
                return net.minecraft.network.chat.Component.m_237113_("Master that power");
            }
            if (cooldownTicks > 0) {
                // Ticks become seconds at 20 per second, rounded up: 181 ticks shows 10s and 180
                // shows 9s.
                return net.minecraft.network.chat.Component.m_237113_("Listen (" + (int) Math.ceil(cooldownTicks / 20.0F) + "s)");
            }
            return net.minecraft.network.chat.Component.m_237113_("I need more power!");
        }
        if (progress >= 10) {
            return net.minecraft.network.chat.Component.m_237113_("What your name?");
        }
        if (cooldownTicks > 0) {
            return net.minecraft.network.chat.Component.m_237113_("Speak with him (" + (int) Math.ceil(cooldownTicks / 20.0F) + "s)");
        }
        return net.minecraft.network.chat.Component.m_237113_("Speak with him");
    }

    private boolean isDangaiProgression() {
        // Requires a revealed and unlocked Bankai, skillLevel of at least 60, and the exact,
        // case-sensitive name Zangetsu.
        return revealed && bankaiUnlocked && skillLevel >= 60 && "Zangetsu".equals(zanpakutouName);
    }

    private boolean questsComplete() {
        // 50 is also the clamp ceiling, so reaching exactly 50 on both counts.
        return tensaGetsugaUses >= 50 && tensaHits >= 50;
    }

    private void renderDangaiProgression(GuiGraphics guiGraphics, int panelTop) {
        // Follows the same stages as getButtonText: unlocked (finished, holding, or not holding),
        // not yet started, and quests in progress.
        if (dangaiUnlocked) {
            guiGraphics.m_280137_(this.f_96547_, "Dangai unlocked", this.f_96543_ / 2, panelTop + 52, 0xFFFFD36A);
            if (mugetsuUnlocked) {
                guiGraphics.m_280137_(this.f_96547_, "Final Getsuga Tenshou mastered", this.f_96543_ / 2, panelTop + 78, 0xFFB882FF);
            } else if (holdingDangai) {
                guiGraphics.m_280137_(this.f_96547_, "One final decision remains.", this.f_96543_ / 2, panelTop + 78, 0xFFD8E3FF);
            } else {
                guiGraphics.m_280137_(this.f_96547_, "Meditate while holding Dangai Zangetsu.", this.f_96543_ / 2, panelTop + 78, 0xFF9BA5BF);
            }
            return;
        }

        if (!dangaiTrainingStarted) {
            guiGraphics.m_280137_(this.f_96547_, "Zangetsu still holds back his full power.", this.f_96543_ / 2, panelTop + 62, 0xFFD8E3FF);
            guiGraphics.m_280137_(this.f_96547_, "Ask him to begin the final training.", this.f_96543_ / 2, panelTop + 82, 0xFF9BA5BF);
            return;
        }

        // Each quest line changes colour on its own once its counter reaches 50.
        int getsugaColor = tensaGetsugaUses >= 50 ? 0xFF74E89A : 0xFFD8E3FF;
        int hitsColor = tensaHits >= 50 ? 0xFF74E89A : 0xFFD8E3FF;
        guiGraphics.m_280488_(this.f_96547_, "Use Tensa Getsuga Tenshou 50 times (" + tensaGetsugaUses + "/50)", this.f_96543_ / 2 - 116, panelTop + 50, getsugaColor);
        guiGraphics.m_280488_(this.f_96547_, "50 hits with Tensa Zangetsu (" + tensaHits + "/50)", this.f_96543_ / 2 - 116, panelTop + 72, hitsColor);
        // The extra line appears only when the button label reads Transform.
        if (questsComplete()) {
            guiGraphics.m_280137_(this.f_96547_, "Hold onto that power for a minute if you really want it.", this.f_96543_ / 2, panelTop + 102, 0xFFFFD36A);
        }
    }
}
