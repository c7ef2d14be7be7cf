/*
 * Renders Rukia entities with the slim-arm player model, one fixed texture, a 0.5 shadow, and two
 * layers: the bankai outfit and the held items.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.RukiaEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class RukiaRenderer extends LivingEntityRenderer<RukiaEntity, PlayerModel<RukiaEntity>> {
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/rukia.png");

    public RukiaRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5F);
        // Layers draw in the order they are added, so the outfit goes on before the held items.
        m_115326_(new RukiaBankaiOutfitLayer(this));
        // Held items are drawn with the item renderer supplied by the context.
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(RukiaEntity entity) {
        return TEXTURE;
    }
}
