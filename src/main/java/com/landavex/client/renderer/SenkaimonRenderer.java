/*
 * Draws the Senkaimon entity as a flat, double-sided textured panel that stands on the entity's
 * origin and is turned by its yaw. The render method pushes a pose and rotates it, then emits two
 * quads through renderQuad and vertex into one buffer for the texture. It pops the pose before
 * handing off to the base renderer. The panel is 4.3 wide and 4.4 tall, and its UVs are inset so
 * only the inner part of the image appears.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.SenkaimonEntity;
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

public class SenkaimonRenderer extends EntityRenderer<SenkaimonEntity> {
    private static final ResourceLocation TEXTURE =
            Bleach_mod.id("textures/entity/senkaimon.png");
    // Inset UV bounds within the texture.
    private static final float MIN_U = 10.0F / 128.0F;
    /**
     * These bounds assume a 128 by 120 pixel image and trim 10 pixels from each edge. U spans
     * about 0.078 to 0.922 and V about 0.083 to 0.917. If the texture size changes, the divisors
     * must change with it.
     */
    private static final float MAX_U = 118.0F / 128.0F;
    private static final float MIN_V = 10.0F / 120.0F;
    private static final float MAX_V = 110.0F / 120.0F;

    public SenkaimonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(SenkaimonEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The push keeps the rotation local to the panel. The matching pop must run before super
        // so the base renderer gets the stack unrotated.
        poseStack.m_85836_();
        // A yaw of 0 turns the panel 180 degrees, and a yaw of 90 turns it 90.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));

        // Both faces are written to this one consumer, so they share the render type and texture.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        // One face on each side of the plane, with mirrored U and opposite
        // normals, so both sides are visible.
        renderQuad(pose, consumer, packedLight, 0.01F, MIN_U, MAX_U, 1.0F);
        // The ±0.01 offsets keep the faces 0.02 apart so they never share a plane. Swapping minU
        // and maxU mirrors the back face so the image reads the same way from behind.
        renderQuad(pose, consumer, packedLight, -0.01F, MAX_U, MIN_U, -1.0F);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SenkaimonEntity entity) {
        return TEXTURE;
    }

    private static void renderQuad(PoseStack.Pose pose, VertexConsumer consumer,
            int packedLight, float z, float minU, float maxU, float normalZ) {
        // The matrices are taken from the current pose, so every vertex follows the rotation
        // applied in the render method.
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // The panel spans x from -2.15 to 2.15 (4.3 wide) and y from 0 up to 4.4.
        float halfWidth = 2.15F;
        float height = 4.40F;

        // Corners go bottom-left, bottom-right, top-right, top-left. The bottom edge takes MAX_V
        // and the top edge MIN_V, because V grows downward in the image.
        vertex(consumer, matrix, normal, -halfWidth, 0.0F, z, minU, MAX_V, packedLight, normalZ);
        vertex(consumer, matrix, normal, halfWidth, 0.0F, z, maxU, MAX_V, packedLight, normalZ);
        vertex(consumer, matrix, normal, halfWidth, height, z, maxU, MIN_V, packedLight, normalZ);
        vertex(consumer, matrix, normal, -halfWidth, height, z, minU, MIN_V, packedLight, normalZ);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            float x, float y, float z, float u, float v, int packedLight, float normalZ) {
        // Every vertex gets the same 255 components and the panel's packed light. Only position,
        // UV and the sign of the Z normal differ between vertices.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, 0.0F, 0.0F, normalZ)
                .m_5752_();
    }
}
