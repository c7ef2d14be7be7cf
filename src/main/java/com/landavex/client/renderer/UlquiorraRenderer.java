/*
 * Renders Ulquiorra with its own model and switches texture when the entity reports its second
 * stage. The second-stage layer is added before the item layer, so its extra parts are drawn first
 * and held items are drawn after them.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.model.UlquiorraModel;
import com.landavex.entity.UlquiorraEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class UlquiorraRenderer extends LivingEntityRenderer<UlquiorraEntity, UlquiorraModel> {
    private static final ResourceLocation TEXTURE =
            Bleach_mod.id("textures/entity/ulquiorra.png");
    private static final ResourceLocation SECOND_STAGE_TEXTURE =
            Bleach_mod.id("textures/entity/ulquiorra_second_stage.png");

    public UlquiorraRenderer(EntityRendererProvider.Context context) {
        super(context, new UlquiorraModel(context.m_174023_(UlquiorraModel.LAYER_LOCATION)), 0.5F);
        m_115326_(new UlquiorraSecondStageLayer(this));
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(UlquiorraEntity entity) {
        // The texture is picked from the entity's stage on every call, so a stage change needs no
        // renderer rebuild.
        return entity.isSecondStage() ? SECOND_STAGE_TEXTURE : TEXTURE;
    }
}
