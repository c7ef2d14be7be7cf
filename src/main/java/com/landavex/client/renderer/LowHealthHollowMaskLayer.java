/*
 * Draws a hollow mask over the player's head when the player wears the mod's mask item in the head
 * slot and is not marked as a hollow in the client race data. Each frame it saves the twelve part
 * flags of the parent model, clears all of them except the hat part, draws the model with the mask
 * texture, and restores the saved flags in a finally block. The texture depends on two tags on the
 * worn stack: a style string and a mastery integer.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class LowHealthHollowMaskLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation HALF_MASK_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/low_health_hollow_mask.png");
    private static final ResourceLocation SAKANADE_HALF_MASK_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/sakanade_low_health_hollow_mask.png");
    private static final ResourceLocation FULL_MASK_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/full_hollow_mask.png");
    private static final ResourceLocation SAKANADE_FULL_MASK_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/sakanade_full_hollow_mask.png");
    /**
     * Integer tag on the worn mask; values at or above FULL_MASK_MASTERY switch from half-mask to
     * full-mask textures, so 99 draws a half mask and 100 a full one.
     */
    private static final String MASK_MASTERY_TAG = "BleachMaskMastery";
    private static final int FULL_MASK_MASTERY = 100;

    public LowHealthHollowMaskLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        if (!shouldRenderMask(player)) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = this.m_117386_();
        // The snapshot is taken before any flag changes because this is the parent's model, the
        // same one used for the player's body. Restoring it in finally stops the player from
        // staying hidden if the mask draw throws.
        ModelVisibility visibility = ModelVisibility.capture(model);
        try {
            hideBodyParts(model);
            // Only the part stored as hat in the snapshot is switched back on, so the full-model
            // draw below outputs just that part with the mask texture.
            model.f_102809_.f_104207_ = true;

            VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(getMaskTexture(player)));
            model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            visibility.restore(model);
        }
    }

    private static boolean shouldRenderMask(AbstractClientPlayer player) {
        // If any of these three player checks returns true, no mask is drawn. After that, the race
        // check excludes players already marked as hollow, and the item check requires the mod's
        // mask item in the head slot.
        if (player.m_5833_() || player.m_20145_() || player.m_21224_()) {
            return false;
        }

        return !ClientPlayerRaceData.isHollow(player.m_20148_())
                && player.m_6844_(EquipmentSlot.HEAD).m_150930_(Bleach_mod.HOLLOW_MASK.get());
    }

    private static ResourceLocation getMaskTexture(AbstractClientPlayer player) {
        ItemStack mask = player.m_6844_(EquipmentSlot.HEAD);
        // Only the exact style string sakanade selects the sakanade variants; any other value uses
        // the plain textures.
        boolean sakanadeMask = "sakanade".equals(mask.m_41784_().m_128461_("BleachMaskStyle"));
        // Example: mastery 100 with style sakanade returns SAKANADE_FULL_MASK_TEXTURE, while
        // mastery 40 with another style falls through to HALF_MASK_TEXTURE.
        if (mask.m_41784_().m_128451_(MASK_MASTERY_TAG) >= FULL_MASK_MASTERY) {
            return sakanadeMask ? SAKANADE_FULL_MASK_TEXTURE : FULL_MASK_TEXTURE;
        }
        if (sakanadeMask) {
            return SAKANADE_HALF_MASK_TEXTURE;
        }
        return HALF_MASK_TEXTURE;
    }

    /**
     * Clears exactly the twelve parts that ModelVisibility captures, so restore undoes every
     * change made here; a part added here without a matching record field would stay hidden after
     * the draw.
     */
    private static void hideBodyParts(PlayerModel<AbstractClientPlayer> model) {
        model.f_102808_.f_104207_ = false;
        model.f_102809_.f_104207_ = false;
        model.f_102810_.f_104207_ = false;
        model.f_102811_.f_104207_ = false;
        model.f_102812_.f_104207_ = false;
        model.f_102813_.f_104207_ = false;
        model.f_102814_.f_104207_ = false;
        model.f_103378_.f_104207_ = false;
        model.f_103375_.f_104207_ = false;
        model.f_103374_.f_104207_ = false;
        model.f_103377_.f_104207_ = false;
        model.f_103376_.f_104207_ = false;
    }

    /**
     * Field order must pair with the parts in capture and restore, or a saved flag would be
     * written back onto the wrong part.
     */
    private record ModelVisibility(boolean head, boolean hat, boolean body, boolean rightArm, boolean leftArm,
                                   boolean rightLeg, boolean leftLeg, boolean jacket, boolean rightSleeve,
                                   boolean leftSleeve, boolean rightPants, boolean leftPants) {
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
