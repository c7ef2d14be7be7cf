/*
 * Draws the Nozarashi spirit entity as a player-shaped model with wide arms, one fixed texture, a
 * 0.3 shadow radius, and a scale of 0.7 of normal size. No extra layers are added, so held items
 * and overlays are not drawn.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.NozarashiSpiritEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class NozarashiSpiritRenderer extends LivingEntityRenderer<NozarashiSpiritEntity, PlayerModel<NozarashiSpiritEntity>> {
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/yachiru.png");

    public NozarashiSpiritRenderer(EntityRendererProvider.Context context) {
        // The false flag selects the wide-arm player model.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.3F);
    }

    @Override
    protected void m_7546_(NozarashiSpiritEntity entity, PoseStack poseStack, float partialTickTime) {
        // Scaling all three axes by 0.7 shrinks the model about its origin before drawing, so a
        // model two blocks tall draws about 1.4 blocks tall.
        poseStack.m_85841_(0.7F, 0.7F, 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(NozarashiSpiritEntity entity) {
        // Every spirit uses the same texture.
        return TEXTURE;
    }
}
