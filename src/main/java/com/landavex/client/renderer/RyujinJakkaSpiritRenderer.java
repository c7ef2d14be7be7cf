/*
 * Renders the Ryujin Jakka spirit entity as a humanoid PlayerModel with one fixed texture. An
 * item-in-hand layer draws whatever the entity holds along with the body.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.RyujinJakkaSpiritEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class RyujinJakkaSpiritRenderer
        extends LivingEntityRenderer<RyujinJakkaSpiritEntity, PlayerModel<RyujinJakkaSpiritEntity>> {
    private static final ResourceLocation TEXTURE =
            Bleach_mod.id("textures/entity/ryujin_jakka_spirit.png");

    public RyujinJakkaSpiritRenderer(EntityRendererProvider.Context context) {
        // The 0.5F passed to LivingEntityRenderer is the shadow radius. The false flag picks the
        // non-slim PlayerModel arms.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(RyujinJakkaSpiritEntity entity) {
        // Every entity of this type gets the same texture, whatever its state.
        return TEXTURE;
    }
}
