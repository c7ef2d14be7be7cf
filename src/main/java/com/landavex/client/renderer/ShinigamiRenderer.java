/*
 * Shared renderer for ShinigamiEntity and any subtype. It draws a humanoid PlayerModel with an
 * item-in-hand layer and one fixed texture, so a subtype can reuse it without a renderer of its
 * own.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.ShinigamiEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class ShinigamiRenderer<T extends ShinigamiEntity>
        extends LivingEntityRenderer<T, PlayerModel<T>> {
    private static final ResourceLocation TEXTURE =
            Bleach_mod.id("textures/entity/shinigami.png");

    public ShinigamiRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(
                context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // Every subtype shares this texture. A subtype that needs its own look has to override
        // this method.
        return TEXTURE;
    }
}
