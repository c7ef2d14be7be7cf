/*
 * Draws a lance projectile as its item model, turned to point along its current velocity. Each
 * frame, between a matching pair of pose stack calls, it turns the model's +X axis onto the
 * movement direction, applies a fixed -45 degree rotation and a 0.3 scale, and draws the item. It
 * then hands off to the base renderer.
 */
package com.landavex.client.renderer;

import com.landavex.entity.MurcielagoLanceEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class MurcielagoLanceRenderer extends EntityRenderer<MurcielagoLanceEntity> {
    /**
     * The direction the item model points in; rotationTo turns this vector onto the normalized
     * velocity.
     */
    private static final Vector3f MODEL_FORWARD = new Vector3f(1.0F, 0.0F, 0.0F);
    private final ItemRenderer itemRenderer;

    public MurcielagoLanceRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MurcielagoLanceEntity lance, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        Vec3 movement = lance.m_20184_();
        // Near-zero velocity skips the alignment, since normalizing it would give no usable
        // direction; a still lance keeps only the fixed rotation and scale.
        if (movement.m_82556_() > 1.0E-4D) {
            Vec3 direction = movement.m_82541_();
            Quaternionf alignment = new Quaternionf().rotationTo(MODEL_FORWARD,
                    new Vector3f((float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_));
            poseStack.m_252781_(alignment);
        }
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-45.0F));
        poseStack.m_85841_(0.3F, 0.3F, 0.3F);
        this.itemRenderer.m_269128_(lance.m_7846_(), ItemDisplayContext.NONE, packedLight, OverlayTexture.f_118083_, poseStack, buffer, lance.m_9236_(), lance.m_19879_());
        // The pose is popped before the base call, so the base renderer's own drawing is not
        // affected by the lance's rotation and scale.
        poseStack.m_85849_();
        super.m_7392_(lance, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MurcielagoLanceEntity lance) {
        return TextureAtlas.f_118259_;
    }
}
