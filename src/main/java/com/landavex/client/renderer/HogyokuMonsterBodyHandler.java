/*
 * Hides the body and jacket parts of a fused player at Hogyoku stage 3 or higher for one player
 * render, then puts them back. The Pre handler stores the two previous visibility flags in a map
 * keyed by player UUID before hiding the parts. The Post handler removes that entry and, if there
 * was one, restores the flags on the renderer's model. A player skipped in Pre has no entry, so
 * Post leaves that model alone.
 */
package com.landavex.client.renderer;

import com.landavex.client.ClientPlayerRaceData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod", value = Dist.CLIENT)
public final class HogyokuMonsterBodyHandler {

    /**
     * Holds one entry per player between its Pre and Post events; a second Pre for the same player
     * before its Post replaces the stored flags.
     */
    private static final Map<UUID, Visibility> PREVIOUS_VISIBILITY = new HashMap<>();

    private HogyokuMonsterBodyHandler() {
    }

    @SubscribeEvent
    public static void beforePlayerRender(RenderPlayerEvent.Pre event) {
        UUID playerId = event.getEntity().m_20148_();
        // From the third stage on, the regular torso is hidden for the whole render pass
        if (!ClientPlayerRaceData.isHogyokuFused(playerId)
                || ClientPlayerRaceData.getHogyokuStage(playerId) < 3) {
            return;
        }

        PlayerModel<?> model = event.getRenderer().m_7200_();
        PREVIOUS_VISIBILITY.put(playerId, new Visibility(model.f_102810_.f_104207_, model.f_103378_.f_104207_));
        model.f_102810_.f_104207_ = false;
        model.f_103378_.f_104207_ = false;
    }

    @SubscribeEvent
    public static void afterPlayerRender(RenderPlayerEvent.Post event) {
        // remove both reads and clears the entry, so each saved state is restored at most once.
        Visibility visibility = PREVIOUS_VISIBILITY.remove(event.getEntity().m_20148_());
        if (visibility == null) {
            return;
        }

        PlayerModel<?> model = event.getRenderer().m_7200_();
        model.f_102810_.f_104207_ = visibility.body();
        model.f_103378_.f_104207_ = visibility.jacket();
    }

    private record Visibility(boolean body, boolean jacket) {
    }
}
