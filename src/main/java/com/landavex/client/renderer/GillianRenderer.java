/*
 * Renders the Gillian mob with a model baked from GillianModel.LAYER_LOCATION and one fixed
 * texture, leaving posing and drawing to the standard mob renderer.
 */
package com.landavex.client.renderer;

import com.landavex.client.model.GillianModel;
import com.landavex.entity.GillianEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GillianRenderer extends MobRenderer<GillianEntity, GillianModel<GillianEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("bleach_mod", "textures/entity/gillian.png");

    public GillianRenderer(EntityRendererProvider.Context context) {
        // The 2.2 is the shadow radius in blocks.
        super(context, new GillianModel<>(context.m_174023_(GillianModel.LAYER_LOCATION)), 2.2F);
    }

    @Override
    public ResourceLocation m_5478_(GillianEntity entity) {
        return TEXTURE;
    }
}
