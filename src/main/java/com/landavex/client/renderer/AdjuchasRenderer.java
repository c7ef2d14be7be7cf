/*
 * Draws the Adjuchas entity with a custom model that is posed each frame and then drawn through
 * the model's own renderParts call. Inside one pushed pose, the render method applies body yaw, a
 * flip into model space, a lift, a 1.65 scale and a quarter turn. It then passes interpolated
 * limb, head and age values to the model before drawing it.
 */
package com.landavex.client.renderer;

import com.landavex.client.model.AdjuchasModel;
import com.landavex.entity.AdjuchasEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AdjuchasRenderer extends EntityRenderer<AdjuchasEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("bleach_mod", "textures/entity/adjuchas.png");
    private static final float MODEL_SCALE = 1.65F;
    private static final float FOOT_Y_PIXELS = 24.0F;
    private final AdjuchasModel<AdjuchasEntity> model;

    public AdjuchasRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new AdjuchasModel<>(context.m_174023_(AdjuchasModel.LAYER_LOCATION));
        // Shadow radius in blocks under the entity.
        this.f_114477_ = 0.85F;
    }

    @Override
    public void m_7392_(AdjuchasEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));

        // Flip into model space (Y-down), then lift so the scaled feet rest on the ground
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        // The two lifts run before scaling, so they are measured in blocks and sum to 2.476. The
        // feet sit 24 model pixels (1.5 blocks) below the origin, and 1.5 × 1.65 = 2.475, so the
        // scaled feet land at ground level.
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        poseStack.m_252880_(0.0F, -0.97499996F, 0.0F);
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // The quarter turn comes after scaling, so it spins the model about its own origin.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));

        float limbSwingAmount = entity.f_267362_.m_267711_(partialTick);
        float limbSwing = entity.f_267362_.m_267590_(partialTick);
        // Walk speed is capped at 1 so that fast movement cannot over-swing the limbs.
        if (limbSwingAmount > 1.0F) {
            limbSwingAmount = 1.0F;
        }

        // Head yaw is passed relative to the body because the body rotation is already on the pose
        // stack.
        float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - bodyYaw;
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());

        model.m_6973_(entity, limbSwing, limbSwingAmount, entity.f_19797_ + partialTick, headYaw, headPitch);
        model.renderParts(poseStack, bufferSource, packedLight);

        // The pose is popped before the base renderer runs, so anything it draws is free of this
        // method's flips and scale.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AdjuchasEntity entity) {
        return TEXTURE;
    }
}
