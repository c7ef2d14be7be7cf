/*
 * Draws the Garganta entity as a flat, two-sided textured panel that turns with the entity's yaw
 * and is lit at full brightness. The render method emits two back-to-back quads through
 * renderQuad. renderQuad places four corners and passes each one to vertex, which applies the
 * shared colour, overlay, light and normal settings.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.GargantaEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class GargantaRenderer extends EntityRenderer<GargantaEntity> {
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/garganta.png");

    public GargantaRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(GargantaEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        float yaw = 180.0F - entityYaw;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_234338_(TEXTURE));
        // The front face sits at z 0.01 with U running 0→1 and normal +Z. The back face sits at z
        // −0.01 with U reversed and normal −Z, so the image reads the same way from behind, and
        // the 0.02 gap stops the faces fighting for depth.
        renderQuad(poseStack.m_85850_(), consumer, 0.01F, 0.0F, 1.0F, 1.0F);
        renderQuad(poseStack.m_85850_(), consumer, -0.01F, 1.0F, 0.0F, -1.0F);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(GargantaEntity entity) {
        return TEXTURE;
    }

    /**
     * The panel is 4.3 blocks wide, centred on the entity, and 4.4 blocks tall from its base. V is
     * 1 at the bottom and 0 at the top, so the image stands upright.
     */
    private static void renderQuad(PoseStack.Pose pose, VertexConsumer consumer, float z, float minU, float maxU, float normalZ) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        vertex(consumer, matrix, normal, -2.15F, 0.0F, z, minU, 1.0F, normalZ);
        vertex(consumer, matrix, normal, 2.15F, 0.0F, z, maxU, 1.0F, normalZ);
        vertex(consumer, matrix, normal, 2.15F, 4.4F, z, maxU, 0.0F, normalZ);
        vertex(consumer, matrix, normal, -2.15F, 4.4F, z, minU, 0.0F, normalZ);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, float normalZ) {
        // Each vertex is opaque white with the packed full-bright light value instead of
        // packedLight, so the panel looks the same in darkness.
        consumer.m_252986_(matrix, x, y, z)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880)
            .m_252939_(normal, 0.0F, 0.0F, normalZ)
            .m_5752_();
    }
}
