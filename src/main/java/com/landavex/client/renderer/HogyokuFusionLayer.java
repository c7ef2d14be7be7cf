/*
 * Overlays Hogyoku fusion clothing on a fused player by drawing the parent's own player model a
 * second time with a different texture. It saves the visibility of twelve model parts, hides the
 * seven base parts and turns on a stage-dependent set of overlay parts. These are named hat,
 * jacket, sleeves and pants in ModelVisibility. It then draws the model and restores the saved
 * visibility in a finally block. Stage 0 or lower uses FUSION_MARKS_TEXTURE; stage 1 and up uses
 * STAGE_ONE_TEXTURE with a different render type.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientPlayerRaceData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class HogyokuFusionLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation FUSION_MARKS_TEXTURE = Bleach_mod.id(
            "textures/entity/hogyoku_fusion_marks.png"
    );

    private static final ResourceLocation STAGE_ONE_TEXTURE = Bleach_mod.id(
            "textures/entity/hogyoku_stage_one_outfit.png"
    );

    public HogyokuFusionLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // Unlike the butterfly layer, every fused stage is drawn; only the three player-state
        // checks skip it.
        if (!ClientPlayerRaceData.isHogyokuFused(player.m_20148_())
                || player.m_20145_()
                || player.m_5833_()
                || player.m_21224_()) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = this.m_117386_();
        // The shared player model is modified temporarily, so its visibility is restored afterwards
        ModelVisibility previous = ModelVisibility.capture(model);
        // restore runs in finally, so the model returns to its captured state even if drawing
        // throws. It puts back exactly what was captured, not all-visible, so parts already hidden
        // before this layer ran stay hidden.
        try {
            hideBaseParts(model);

            // Stage 1 also shows the hat part, stage 2 hides it, and stage 3 and up hide the
            // jacket as well. At stage 3, for example, only the two sleeve and two pants parts are
            // drawn with STAGE_ONE_TEXTURE.
            int hogyokuStage = ClientPlayerRaceData.getHogyokuStage(player.m_20148_());
            boolean stageOne = hogyokuStage >= 1;
            if (stageOne) {
                showStageOneParts(model, hogyokuStage == 1);
                if (hogyokuStage >= 3) {
                    model.f_103378_.f_104207_ = false;
                }
            } else {
                // Below stage 1 only the jacket and left sleeve parts are shown.
                showFusionMarksParts(model);
            }

            ResourceLocation texture = stageOne ? STAGE_ONE_TEXTURE : FUSION_MARKS_TEXTURE;
            RenderType renderType = stageOne ? RenderType.m_110458_(texture) : RenderType.m_110473_(texture);
            VertexConsumer vertexConsumer = buffer.m_6299_(renderType);
            model.m_7695_(
                    poseStack,
                    vertexConsumer,
                    packedLight,
                    OverlayTexture.f_118083_,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
            );
        } finally {
            previous.restore(model);
        }
    }

    /**
     * Hides the seven base parts (head, hat, body, both arms, both legs in ModelVisibility's
     * terms), so only the overlay parts the stage methods switch on are drawn.
     */
    private static void hideBaseParts(PlayerModel<AbstractClientPlayer> model) {
        model.f_102808_.f_104207_ = false;
        model.f_102809_.f_104207_ = false;
        model.f_102810_.f_104207_ = false;
        model.f_102811_.f_104207_ = false;
        model.f_102812_.f_104207_ = false;
        model.f_102813_.f_104207_ = false;
        model.f_102814_.f_104207_ = false;
    }

    private static void showFusionMarksParts(PlayerModel<AbstractClientPlayer> model) {
        model.f_102809_.f_104207_ = false;
        model.f_103378_.f_104207_ = true;
        model.f_103375_.f_104207_ = false;
        model.f_103374_.f_104207_ = true;
        model.f_103377_.f_104207_ = false;
        model.f_103376_.f_104207_ = false;
    }

    private static void showStageOneParts(PlayerModel<AbstractClientPlayer> model, boolean showChrysalisMask) {
        model.f_102809_.f_104207_ = showChrysalisMask;
        model.f_103378_.f_104207_ = true;
        model.f_103375_.f_104207_ = true;
        model.f_103374_.f_104207_ = true;
        model.f_103377_.f_104207_ = true;
        model.f_103376_.f_104207_ = true;
    }

    /**
     * Snapshot of all twelve visibility flags, covering every part render changes, so restore
     * undoes each change this layer makes.
     */
    private record ModelVisibility(
            boolean head,
            boolean hat,
            boolean body,
            boolean rightArm,
            boolean leftArm,
            boolean rightLeg,
            boolean leftLeg,
            boolean jacket,
            boolean rightSleeve,
            boolean leftSleeve,
            boolean rightPants,
            boolean leftPants
    ) {
        private static ModelVisibility capture(PlayerModel<AbstractClientPlayer> model) {
            return new ModelVisibility(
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

        private void restore(PlayerModel<AbstractClientPlayer> model) {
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
