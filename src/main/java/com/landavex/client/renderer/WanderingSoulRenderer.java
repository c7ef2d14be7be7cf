/*
 * Draws a wandering soul entity with a player-shaped model built from the ModelLayers.f_171162_
 * layer, the same texture for every instance, and an extra WanderingSoulChainLayer whose model is
 * baked from SoulChainLayer.LAYER_LOCATION.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.WanderingSoulEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public final class WanderingSoulRenderer extends LivingEntityRenderer<WanderingSoulEntity, PlayerModel<WanderingSoulEntity>> {
  private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/wandering_soul.png");

  public WanderingSoulRenderer(EntityRendererProvider.Context context) {
    super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.35F);
    // The chain layer is added after super returns because it takes this renderer as its parent.
    m_115326_(new WanderingSoulChainLayer(this, context.m_174023_(SoulChainLayer.LAYER_LOCATION)));
  }

  @Override
  public ResourceLocation m_5478_(WanderingSoulEntity entity) {
    return TEXTURE;
  }
}
