/*
 * Redraws the whole parent player model with the player's own skin through a translucent render
 * type, tinted pale blue at alpha 0.38, to lay an icy sheen over the player. It uses the same gate
 * as HyorinmaruBankaiArmorLayer, so the sheen and the ice armor appear in the same cases.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientSheathedZanpakutouData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class IceBankaiSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public IceBankaiSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!shouldRender(player)) {
            return;
        }

        // The model's part visibility and pose are left as the parent set them, so every part the
        // base skin showed gets washed over. The low red factor of 0.45 gives a cyan cast.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(player.m_108560_()));
        m_117386_().m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 0.45F, 0.95F, 1.0F, 0.38F);
    }

    private static boolean shouldRender(AbstractClientPlayer player) {
        if (player.m_5833_() || player.m_20145_() || player.m_21224_()) {
            return false;
        }
        return player.m_21205_().m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || player.m_21206_().m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || ClientSheathedZanpakutouData.get(player.m_20148_()).m_150930_(Bleach_mod.HYORINMARU_BANKAI.get());
    }
}
