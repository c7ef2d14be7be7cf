/*
 * Renders the Vasto Lorde entity by hand on a plain EntityRenderer. It builds the pose from
 * interpolated body and head angles, flips and lowers the model into place, and feeds walk and
 * head values into the model's setup method. It then lets the model draw its own parts through
 * renderParts. The base EntityRenderer call at the end runs outside the pushed pose.
 */
package com.landavex.client.renderer;

import com.landavex.client.model.VastoLordeModel;
import com.landavex.entity.VastoLordeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class VastoLordeRenderer extends EntityRenderer<VastoLordeEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/vasto_lorde_white.png");
    /**
     * The model is built once and reused every frame. Its animation state is overwritten on each
     * render call.
     */
    private final VastoLordeModel<VastoLordeEntity> model;

    public VastoLordeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new VastoLordeModel<>(context.m_174023_(VastoLordeModel.LAYER_LOCATION));
        this.f_114477_ = 0.5F; // Golge boyutu
    }

    @Override
    public void m_7392_(VastoLordeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Every transform below is undone by the matching pop before super runs.
        poseStack.m_85836_();
        
        // Govde donusunu kullan
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        // Y ekseninde 180 - govde acisi kadar donduruyoruz.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // Mirror the X and Y axes.
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        // Vertical render offset that puts the model on the ground.
        poseStack.m_252880_(0.0F, -1.5010001F, 0.0F);
        
        // Yuruyus animasyonu degiskenleri
        float limbSwingAmount = entity.f_267362_.m_267711_(partialTick);
        // Walk amount and position are interpolated with partialTick so leg motion stays smooth
        // between ticks.
        float limbSwing = entity.f_267362_.m_267590_(partialTick);
        // The swing amount is capped at 1 so a fast-moving entity cannot push the legs past a full
        // stride. For example, 1.3 becomes 1.0.
        if (limbSwingAmount > 1.0F) {
            limbSwingAmount = 1.0F;
        }

        // Head yaw is passed relative to the body: a body at 30 degrees and a head at 75 gives the
        // model 45.
        float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - bodyYaw;
        // Pitch is blended between its previous and current value with partialTick.
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        
        // The age argument adds partialTick to the entity's integer counter so animations advance
        // between ticks.
        model.m_6973_(entity, limbSwing, limbSwingAmount, (float)entity.f_19797_ + partialTick, headYaw, headPitch);
        // Parts are drawn only after setup, so they use the angles just computed.
        model.renderParts(poseStack, bufferSource, packedLight);
        
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(VastoLordeEntity entity) {
        // This texture is returned for every entity, whatever its state.
        return TEXTURE;
    }
}
