/*
 * Redraws the whole player model with a bankai skin texture over a player who holds or has
 * sheathed the Nozarashi bankai item. The visibility of every model part is captured in a record,
 * forced on for the draw, and put back afterward, so parts the parent renderer had hidden stay
 * hidden for the rest of the frame. shouldRender gates the draw on the player's state and items.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientSheathedZanpakutouData;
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

public class NozarashiBankaiSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("bleach_mod", "textures/entity/nozarashi_bankai_skin.png");

    public NozarashiBankaiSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        if (!shouldRender(player)) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = this.m_117386_();
        // Force every part visible for the overlay, then put the original visibility back
        ModelVisibility visibility = ModelVisibility.capture(model);
        // The finally block restores visibility even if drawing throws, so a failed frame cannot
        // leave hidden parts showing on the base model later.
        try {
            showAllPlayerParts(model);
            VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
            // Draws the full parent model untinted, using the pose it already has for this frame.
            model.m_7695_(poseStack, buffer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            visibility.restore(model);
        }
    }

    private static boolean shouldRender(AbstractClientPlayer player) {
        // Spectating, invisible or dying players get no skin, whatever they hold.
        if (player.m_5833_() || player.m_20145_() || player.m_21224_()) {
            return false;
        }
        // Any one of main hand, off hand or the client's sheathed record holding the item is
        // enough.
        return player.m_21205_().m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                || player.m_21206_().m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                || ClientSheathedZanpakutouData.get(player.m_20148_()).m_150930_(Bleach_mod.NOZARASHI_BANKAI.get());
    }

    /**
     * Sets all twelve parts visible: the seven base parts including the hat, and the five
     * outer-layer parts.
     */
    private static void showAllPlayerParts(PlayerModel<AbstractClientPlayer> model) {
        model.f_102808_.f_104207_ = true;
        model.f_102809_.f_104207_ = true;
        model.f_102810_.f_104207_ = true;
        model.f_102811_.f_104207_ = true;
        model.f_102812_.f_104207_ = true;
        model.f_102813_.f_104207_ = true;
        model.f_102814_.f_104207_ = true;
        model.f_103378_.f_104207_ = true;
        model.f_103375_.f_104207_ = true;
        model.f_103374_.f_104207_ = true;
        model.f_103377_.f_104207_ = true;
        model.f_103376_.f_104207_ = true;
    }

    /**
     * Snapshot of the same twelve flags; capture's arguments must stay in component order, or
     * restore would put one part's flag on another.
     */
    private record ModelVisibility(boolean head, boolean hat, boolean body, boolean rightArm, boolean leftArm,
                                   boolean rightLeg, boolean leftLeg, boolean jacket, boolean rightSleeve,
                                   boolean leftSleeve, boolean rightPants, boolean leftPants) {
        private static ModelVisibility capture(PlayerModel<AbstractClientPlayer> model) {
            return new ModelVisibility(
                    model.f_102808_.f_104207_, model.f_102809_.f_104207_, model.f_102810_.f_104207_,
                    model.f_102811_.f_104207_, model.f_102812_.f_104207_, model.f_102813_.f_104207_, model.f_102814_.f_104207_,
                    model.f_103378_.f_104207_, model.f_103375_.f_104207_, model.f_103374_.f_104207_,
                    model.f_103377_.f_104207_, model.f_103376_.f_104207_);
        }

        /**
         * Writes every flag back, including ones the overlay never changed.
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
