/*
 * Renders ZangetsuSpiritEntity with a LegacySpiritModel built from the part that context.m_174023_
 * returns for LegacySpiritModel.LAYER_LOCATION, and one fixed texture.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.model.LegacySpiritModel;
import com.landavex.entity.ZangetsuSpiritEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class ZangetsuSpiritRenderer extends LivingEntityRenderer<ZangetsuSpiritEntity, LegacySpiritModel<ZangetsuSpiritEntity>> {
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/zangetsu.png");

    public ZangetsuSpiritRenderer(EntityRendererProvider.Context context) {
        // 0.5F is the shadow radius given to LivingEntityRenderer; HyorinmaruSpiritRenderer reuses
        // this constructor unchanged.
        super(context, new LegacySpiritModel<>(context.m_174023_(LegacySpiritModel.LAYER_LOCATION)), 0.5F);
    }

    /**
     * Gives the same texture for every entity, so a subclass changes the skin by overriding only
     * this method.
     */
    @Override
    public ResourceLocation m_5478_(ZangetsuSpiritEntity entity) {
        return TEXTURE;
    }
}
