/*
 * Hides parts of the player model while a hollow or Ichigo Vasto Lorde player is drawn, then puts
 * them back afterwards. The Pre handler records the current visibility of twelve model parts per
 * player UUID in PREVIOUS_VISIBILITY before changing any, and the Post handler removes that entry
 * and restores it. The two events must therefore pair up for each render. Players who are neither
 * type get no entry, and Post does nothing for them.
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
public final class HollowPlayerBodyHandler {
    /**
     * Keyed by player UUID; a second Pre for the same player before its Post overwrites the
     * earlier snapshot.
     */
    private static final Map<UUID, Visibility> PREVIOUS_VISIBILITY = new HashMap<>();

    private HollowPlayerBodyHandler() {
    }

    @SubscribeEvent
    public static void beforePlayerRender(RenderPlayerEvent.Pre event) {
        UUID playerId = event.getEntity().m_20148_();
        boolean ichigoVastoLorde = ClientPlayerRaceData.isIchigoVastoLorde(playerId);
        if (!ClientPlayerRaceData.isHollow(playerId) && !ichigoVastoLorde) {
            return;
        }

        PlayerModel<?> model = event.getRenderer().m_7200_();
        // The capture happens before any flag changes, so restore returns the model to exactly
        // what other code had set.
        PREVIOUS_VISIBILITY.put(playerId, Visibility.capture(model));

        // Arrancar and Ichigo's Vasto Lorde only hide the torso; other hollows hide every player part.
        if (ClientPlayerRaceData.isArrancar(playerId) || ichigoVastoLorde) {
            // Going by the record's field order, these are the body and jacket parts.
            model.f_102810_.f_104207_ = false;
            model.f_103378_.f_104207_ = false;
        } else {
            setAllPlayerParts(model, false);
        }
    }

    @SubscribeEvent
    public static void afterPlayerRender(RenderPlayerEvent.Post event) {
        // remove both fetches and clears the entry, so the map only holds players between their
        // Pre and Post events.
        Visibility visibility = PREVIOUS_VISIBILITY.remove(event.getEntity().m_20148_());
        if (visibility != null) {
            visibility.restore(event.getRenderer().m_7200_());
        }
    }

    private static void setAllPlayerParts(PlayerModel<?> model, boolean visible) {
        model.f_102808_.f_104207_ = visible;
        model.f_102809_.f_104207_ = visible;
        model.f_102810_.f_104207_ = visible;
        model.f_102811_.f_104207_ = visible;
        model.f_102812_.f_104207_ = visible;
        model.f_102813_.f_104207_ = visible;
        model.f_102814_.f_104207_ = visible;
        model.f_103378_.f_104207_ = visible;
        model.f_103375_.f_104207_ = visible;
        model.f_103374_.f_104207_ = visible;
        model.f_103377_.f_104207_ = visible;
        model.f_103376_.f_104207_ = visible;
    }

    /**
     * The component order must match the argument order in capture and the assignments in restore;
     * swapping two would restore one part's flag onto another.
     */
    private record Visibility(boolean head, boolean hat, boolean body, boolean rightArm, boolean leftArm,
                              boolean rightLeg, boolean leftLeg, boolean jacket, boolean rightSleeve,
                              boolean leftSleeve, boolean rightPants, boolean leftPants) {
        private static Visibility capture(PlayerModel<?> model) {
            return new Visibility(
                    model.f_102808_.f_104207_,
                    model.f_102809_.f_104207_,
                    model.f_102810_.f_104207_,
                    model.f_102811_.f_104207_,
                    model.f_102812_.f_104207_,
                    model.f_102813_.f_104207_,
                    model.f_102814_.f_104207_,
                    model.f_103378_.f_104207_,
                    model.f_103375_.f_104207_,
                    model.f_103374_.f_104207_,
                    model.f_103377_.f_104207_,
                    model.f_103376_.f_104207_
            );
        }

        private void restore(PlayerModel<?> model) {
            model.f_102808_.f_104207_ = head;
            model.f_102809_.f_104207_ = hat;
            model.f_102810_.f_104207_ = body;
            model.f_102811_.f_104207_ = rightArm;
            model.f_102812_.f_104207_ = leftArm;
            model.f_102813_.f_104207_ = rightLeg;
            model.f_102814_.f_104207_ = leftLeg;
            model.f_103378_.f_104207_ = jacket;
            model.f_103375_.f_104207_ = rightSleeve;
            model.f_103374_.f_104207_ = leftSleeve;
            model.f_103377_.f_104207_ = rightPants;
            model.f_103376_.f_104207_ = leftPants;
        }
    }
}
