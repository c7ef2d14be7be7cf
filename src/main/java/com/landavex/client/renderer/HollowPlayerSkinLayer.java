/*
 * Redraws the player's own model with a fixed Hollow skin texture for players the client race data
 * marks Hollow. The render pass captures the twelve part visibility flags into a record, forces
 * all twelve visible, draws the parent model with the skin texture, then restores the captured
 * flags in a finally block, so layers that run later see the visibility the parent had set. Unlike
 * the model layer's gate, shouldRender here has no Arrancar check, so Arrancar players who are
 * also marked Hollow still get this skin.
 */
package com.landavex.client.renderer;

import com.landavex.client.ClientPlayerRaceData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class HollowPlayerSkinLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/player_hollow_skin.png");

    public HollowPlayerSkinLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (!shouldRender(player)) return;

        // This is the parent's model instance, shared with the base render and other layers, which
        // is why its flags must be put back afterwards.
        PlayerModel<AbstractClientPlayer> model = m_117386_();
        // Show every part for this pass, then restore the previous visibility for later layers
        ModelVisibility visibility = ModelVisibility.capture(model);
        try {
            showAllPlayerParts(model);
            VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
            model.m_7695_(poseStack, vc, packedLight,
                    OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        } finally {
            // Runs even if drawing throws, so a failed draw cannot leave parts the parent had
            // hidden showing on later frames.
            visibility.restore(model);
        }
    }

    private static boolean shouldRender(AbstractClientPlayer player) {
        return !player.m_5833_()
                && !player.m_20145_()
                && !player.m_21224_()
                && ClientPlayerRaceData.isHollow(player.m_20148_());
    }

    /**
     * Sets the twelve parts in the same order the record lists them; a part added here must also
     * be captured and restored, or its earlier flag would be lost.
     */
    private static void showAllPlayerParts(PlayerModel<AbstractClientPlayer> model) {
        model.f_102808_.f_104207_   = true;
        model.f_102809_.f_104207_   = true;
        model.f_102810_.f_104207_   = true;
        model.f_102811_.f_104207_   = true;
        model.f_102812_.f_104207_   = true;
        model.f_102813_.f_104207_   = true;
        model.f_102814_.f_104207_   = true;
        model.f_103378_.f_104207_   = true;
        model.f_103375_.f_104207_   = true;
        model.f_103374_.f_104207_   = true;
        model.f_103377_.f_104207_   = true;
        model.f_103376_.f_104207_   = true;
    }

    /**
     * Snapshot of one model's visibility flags; the component order matches the field order in
     * capture and restore, and a mismatch would restore a flag onto the wrong part.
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

        /**
         * Writes each stored flag back to the part it came from, undoing what showAllPlayerParts
         * changed.
         */
        private void restore(PlayerModel<AbstractClientPlayer> model) {
            setVisible(model.f_102808_, head);
            setVisible(model.f_102809_, hat);
            setVisible(model.f_102810_, body);
            setVisible(model.f_102811_, rightArm);
            setVisible(model.f_102812_, leftArm);
            setVisible(model.f_102813_, rightLeg);
            setVisible(model.f_102814_, leftLeg);
            setVisible(model.f_103378_, jacket);
            setVisible(model.f_103375_, rightSleeve);
            setVisible(model.f_103374_, leftSleeve);
            setVisible(model.f_103377_, rightPants);
            setVisible(model.f_103376_, leftPants);
        }

        private static void setVisible(ModelPart part, boolean visible) {
            part.f_104207_ = visible;
        }
    }
}
