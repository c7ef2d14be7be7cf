/*
 * Overlays an outfit texture on Rukia entities while they are in bankai by redrawing the parent
 * model, already posed for this frame, untinted with that texture. Invisible or dying entities are
 * skipped.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.RukiaEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class RukiaBankaiOutfitLayer extends RenderLayer<RukiaEntity, PlayerModel<RukiaEntity>> {
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/sode_no_shirayuki_bankai_outfit.png");

    public RukiaBankaiOutfitLayer(RenderLayerParent<RukiaEntity, PlayerModel<RukiaEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, RukiaEntity rukia,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // isBankai is read each frame, so the outfit appears and disappears as the entity's state
        // changes, with nothing cached here.
        if (!rukia.isBankai() || rukia.m_20145_() || rukia.m_21224_()) {
            return;
        }
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
        // Reuses the parent model's current pose and part visibility, so the outfit matches the
        // base body.
        this.m_117386_().m_7695_(poseStack, buffer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
