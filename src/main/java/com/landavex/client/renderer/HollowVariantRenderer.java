/*
 * Generic mob renderer that pairs a HollowVariantModel baked from a given layer with one fixed
 * texture and shadow radius, so several Hollow entity types can share this class.
 */
package com.landavex.client.renderer;

import com.landavex.client.model.HollowVariantModel;
import com.landavex.entity.HollowEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class HollowVariantRenderer<T extends HollowEntity> extends MobRenderer<T, HollowVariantModel<T>> {
    private final ResourceLocation texture;

    public HollowVariantRenderer(EntityRendererProvider.Context ctx, ModelLayerLocation layer,
                                 ResourceLocation texture, float shadowRadius) {
        super(ctx, new HollowVariantModel<>(ctx.m_174023_(layer)), shadowRadius);
        this.texture = texture;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return texture;
    }
}
