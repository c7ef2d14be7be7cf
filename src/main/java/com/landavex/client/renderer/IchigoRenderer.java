/*
 * Draws the Ichigo entity with a player-shaped model and one fixed texture, with four layers added
 * on top. In Vasto Lorde form, the per-frame draw clears two part flags on the model before
 * handing off to the parent draw, then puts the saved values back so later frames start from the
 * original state.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.IchigoEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class IchigoRenderer extends LivingEntityRenderer<IchigoEntity, PlayerModel<IchigoEntity>> {
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/ichigo.png");

    public IchigoRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.m_115326_(new IchigoBankaiOutfitLayer(this));
        this.m_115326_(new IchigoIncompleteMaskLayer(this));
        // The entity's isVastoLordeForm check is passed in as the layer's predicate, so the extra
        // head model appears only in that form, the same form in which the body and jacket are
        // cleared below.
        this.m_115326_(new IchigoVastoLordeHeadLayer<>(this, IchigoEntity::isVastoLordeForm));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(IchigoEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(IchigoEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Outside Vasto Lorde form, the parent draw runs on the model exactly as it is.
        if (!entity.isVastoLordeForm()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }

        // In Vasto Lorde form the body and jacket are hidden for this render and restored afterwards.
        boolean bodyVisible = this.f_115290_.f_102810_.f_104207_;
        boolean jacketVisible = this.f_115290_.f_103378_.f_104207_;

        // The finally block restores the saved flags even if the parent draw throws; without it,
        // one failed frame would leave the body and jacket hidden on this renderer's model for
        // every later frame.
        try {
            this.f_115290_.f_102810_.f_104207_ = false;
            this.f_115290_.f_103378_.f_104207_ = false;
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } finally {
            this.f_115290_.f_102810_.f_104207_ = bodyVisible;
            this.f_115290_.f_103378_.f_104207_ = jacketVisible;
        }
    }
}
