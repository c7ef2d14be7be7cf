/*
 * Draws the same style of metal chain as the player soul layer on every WanderingSoulEntity it
 * renders, with no race or visibility check. On each call the chain copies the parent body pose
 * and is rendered grey-blue over a shared white texture.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.WanderingSoulEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class WanderingSoulChainLayer extends
        RenderLayer<WanderingSoulEntity, PlayerModel<WanderingSoulEntity>> {
    private static final ResourceLocation METAL_TEXTURE =
            Bleach_mod.id("textures/entity/vasto_lorde_white.png");

    private final ModelPart chain;

    public WanderingSoulChainLayer(
            RenderLayerParent<WanderingSoulEntity, PlayerModel<WanderingSoulEntity>> parent,
            ModelPart root) {
        super(parent);
        // The root must have a child named "chain". A root baked from SoulChainLayer's definition
        // has one.
        this.chain = root.m_171324_("chain");
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            WanderingSoulEntity entity, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The body pose is copied on every call so the chain moves with the torso.
        this.chain.m_104315_(m_117386_().f_102810_);
        VertexConsumer consumer = bufferSource.m_6299_(
                RenderType.m_110458_(METAL_TEXTURE));
        // Uses the same tint as SoulChainLayer so the two chains match.
        this.chain.m_104306_(poseStack, consumer, packedLight,
                OverlayTexture.f_118083_, 0.42F, 0.45F, 0.50F, 1.0F);
    }
}
