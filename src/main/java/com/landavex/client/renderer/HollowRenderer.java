/*
 * Renders a HollowEntity with HollowModel, turning it to its interpolated body yaw, flipping it
 * upright and posing it from its walk animation, head yaw and pitch before the base renderer runs.
 */
package com.landavex.client.renderer;

import com.landavex.client.model.HollowModel;
import com.landavex.entity.HollowEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class HollowRenderer extends EntityRenderer<HollowEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/hollow/chest.png");

    private final HollowModel model;

    public HollowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new HollowModel(ctx.m_174023_(HollowModel.LAYER_LOCATION));
        this.f_114477_ = 0.5f; // shadow radius
    }

    @Override
    public void m_7392_(HollowEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        // 1. Rotate to the entity's interpolated body yaw
        // 2. Scale -1, -1, 1 to flip the model upright
        // 3. Shift by 1.501 so the model stands on the ground after the flip
        float flip = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - flip));
        poseStack.m_85841_(-1f, -1f, 1f);
        poseStack.m_252880_(0f, -1.501f, 0f);

        float swing  = entity.f_267362_.m_267590_(partialTicks);
        float swingP = entity.f_267362_.m_267711_(partialTicks);
        // The swing amount is capped at 1 so the model never gets more than full limb motion.
        if (swingP > 1.0f) swingP = 1.0f;

        // Head yaw relative to the body: a head at 30 degrees on a body at 10 gives h = 20.
        float h = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_) - flip;
        float v = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

        model.m_6973_(entity, swing, swingP, entity.f_19797_ + partialTicks, h, v);
        model.renderParts(poseStack, buffer, packedLight);

        poseStack.m_85849_();
        // Called after the pop so the base renderer works in the untransformed pose.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(HollowEntity entity) {
        return TEXTURE;
    }
}
