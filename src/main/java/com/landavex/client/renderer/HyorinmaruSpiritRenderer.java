/*
 * Draws the Hyorinmaru spirit with everything inherited from ZangetsuSpiritRenderer, including its
 * player-shaped model and shadow, and overrides only the texture lookup.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.ZangetsuSpiritEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * HyorinmaruSpiritEntity adds nothing to ZangetsuSpiritEntity, so only the texture differs.
 */
public class HyorinmaruSpiritRenderer extends ZangetsuSpiritRenderer {
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/hyorinmaru.png");

    public HyorinmaruSpiritRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns the Hyorinmaru texture for every entity, whatever its state, in place of the
     * parent's Zangetsu texture.
     */
    @Override
    public ResourceLocation m_5478_(ZangetsuSpiritEntity entity) {
        return TEXTURE;
    }
}
