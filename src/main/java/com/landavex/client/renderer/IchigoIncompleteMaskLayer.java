/*
 * Draws a mask texture over an Ichigo entity's head by rendering its player model again with only
 * the hat part visible. It applies while the entity has an incomplete mask and is not in Vasto
 * Lorde form, not invisible, and not dead or dying. The flags are saved, overridden and then
 * restored in a finally block, as in IchigoBankaiOutfitLayer, so the model shared with the parent
 * renderer comes back unchanged.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.IchigoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class IchigoIncompleteMaskLayer extends RenderLayer<IchigoEntity, PlayerModel<IchigoEntity>> {
    /**
     * Only the hat part's texture region is drawn from this texture, because the hat is the one
     * part left visible.
     */
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/low_health_hollow_mask.png");

    public IchigoIncompleteMaskLayer(RenderLayerParent<IchigoEntity, PlayerModel<IchigoEntity>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, IchigoEntity entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!entity.hasIncompleteMask() || entity.isVastoLordeForm() || entity.m_20145_() || entity.m_21224_()) {
            return;
        }

        PlayerModel<IchigoEntity> model = m_117386_();
        // All twelve flags are saved, not just the hat's, so restoring them undoes every change no
        // matter what state earlier code left them in.
        boolean head = model.f_102808_.f_104207_;
        boolean hat = model.f_102809_.f_104207_;
        boolean body = model.f_102810_.f_104207_;
        boolean rightArm = model.f_102811_.f_104207_;
        boolean leftArm = model.f_102812_.f_104207_;
        boolean rightLeg = model.f_102813_.f_104207_;
        boolean leftLeg = model.f_102814_.f_104207_;
        boolean jacket = model.f_103378_.f_104207_;
        boolean rightSleeve = model.f_103375_.f_104207_;
        boolean leftSleeve = model.f_103374_.f_104207_;
        boolean rightPants = model.f_103377_.f_104207_;
        boolean leftPants = model.f_103376_.f_104207_;

        try {
            // The hat, the outer head layer, is the only part switched on. The base head is hidden
            // so the mask texture is not also painted on the head beneath it, and the body and
            // limbs are hidden so the mask texture is not drawn on them.
            model.f_102808_.f_104207_ = false;
            model.f_102809_.f_104207_ = true;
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

            // A cutout type at full tint: texels with no alpha are dropped, so empty areas of the
            // mask texture leave the face beneath visible.
            VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
            model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            // The restore runs even if the draw throws, so the forced hat-only state never leaks
            // into the parent's next frame or into other layers.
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
