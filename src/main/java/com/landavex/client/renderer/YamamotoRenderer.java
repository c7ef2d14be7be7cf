/*
 * Draws the Yamamoto entity as a player-shaped model with one fixed texture and an ItemInHandLayer
 * built from the context's m_234598_() value, and scales it up uniformly in m_7546_.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.YamamotoEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class YamamotoRenderer extends LivingEntityRenderer<YamamotoEntity, PlayerModel<YamamotoEntity>> {
  private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/yamamoto.png");

  public YamamotoRenderer(EntityRendererProvider.Context context) {
    // The false flag and the 0.55F value go straight to the super constructors; the wandering soul
    // renderer passes 0.35F in the same place.
    super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.55F);
    m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
  }

  @Override
  protected void m_7546_(YamamotoEntity entity, PoseStack poseStack, float partialTicks) {
    // Equal factors on all three axes keep the proportions and enlarge every part by 8 percent, so
    // a part one unit long becomes 1.08 units.
    poseStack.m_85841_(1.08F, 1.08F, 1.08F);
  }

  @Override
  public ResourceLocation m_5478_(YamamotoEntity entity) {
    return TEXTURE;
  }
}
