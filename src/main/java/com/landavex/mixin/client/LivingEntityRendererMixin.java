/*
 * Changes how living entities are drawn on the client, using synced race data to pick out
 * wandering souls and spirits that a Human viewer should not fully see. Such entities get a
 * translucent render type, a lowered model alpha and filtered render layers. The render HEAD hook
 * stores the entity in a field, because the alpha hook receives only the alpha argument; the
 * RETURN hook clears it. The two static predicates at the bottom drive the render type, alpha and
 * layer hooks alike.
 */
package com.landavex.mixin.client;

import com.landavex.client.ClientPlayerRaceData;
import com.landavex.client.renderer.SoulChainLayer;
import com.landavex.entity.HollowEntity;
import com.landavex.entity.UlquiorraEntity;
import com.landavex.entity.WanderingSoulEntity;
import com.landavex.player.SpiritualMobTypes;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {
  /**
   * Set per renderer instance at the start of render and nulled at its end. When it is null, both
   * predicates return false, so the alpha hook passes the original value through.
   */
  @Unique
  private T bleach$renderedEntity;

  // Remembers the entity being rendered so the alpha argument hook can inspect it.
  @Inject(method = "render", at = @At("HEAD"))
  private void bleach$captureRenderedEntity(
      T entity,
      float entityYaw,
      float partialTicks,
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      CallbackInfo callback) {
    bleach$renderedEntity = entity;
  }

  // Spiritual entities keep their normal texture but are drawn with a translucent render type.
  @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
  private void bleach$useTranslucentSoulBody(
      T entity,
      boolean bodyVisible,
      boolean translucent,
      boolean glowing,
      CallbackInfoReturnable<RenderType> callback) {
    // Only a visible body is changed; when bodyVisible is false, vanilla's own choice of render
    // type stands. Hidden spirits and wandering souls share the same translucent type, and only
    // their alpha differs.
    if (bodyVisible && (isWanderingSoul(entity) || isSpiritHiddenFromViewer(entity))) {
      // The cast goes through Object because the mixin class is not a LivingEntityRenderer at
      // compile time; at runtime this is the target renderer.
      @SuppressWarnings("unchecked")
      LivingEntityRenderer<T, M> renderer = (LivingEntityRenderer<T, M>) (Object) this;
      ResourceLocation texture = renderer.m_5478_(entity);
      // Setting a return value on a cancellable HEAD injection skips the vanilla method body
      // entirely.
      callback.setReturnValue(RenderType.m_110473_(texture));
    }
  }

  // Replaces the model alpha for hidden spirits and wandering souls.
  @ModifyArg(
      method = "render",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"),
      index = 7)
  private float bleach$setSoulBodyAlpha(float originalAlpha) {
    // The hidden check runs first, so an entity that matches both predicates gets 0.12 rather than
    // 0.35. Index 7 is the fourth float after PoseStack, VertexConsumer and two ints.
    if (isSpiritHiddenFromViewer(bleach$renderedEntity)) {
      return 0.12f;
    }
    return isWanderingSoul(bleach$renderedEntity) ? 0.35f : originalAlpha;
  }

  // Clears the temporary entity reference after vanilla finishes rendering the living entity.
  @Inject(method = "render", at = @At("RETURN"))
  private void bleach$clearRenderedEntity(
      T entity,
      float entityYaw,
      float partialTicks,
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      CallbackInfo callback) {
    // Drops the reference so the renderer does not keep the last drawn entity between render
    // calls.
    bleach$renderedEntity = null;
  }

  // Hidden spirits render no layers; Soul players render only the soul chain layer.
  @Redirect(
      method = "render",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/client/renderer/entity/layers/RenderLayer;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/Entity;FFFFFF)V"))
  private void bleach$hideOpaqueSoulLayers(
      RenderLayer layer,
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      Entity entity,
      float limbSwing,
      float limbSwingAmount,
      float partialTick,
      float ageInTicks,
      float netHeadYaw,
      float headPitch) {
    // A hidden spirit skips every layer, not only opaque ones.
    if (isSpiritHiddenFromViewer(entity)) {
      return;
    }
    // A layer is drawn if the entity is not a client player, or is a player who is not a Soul, or
    // the layer is a SoulChainLayer. For example, an armour layer on a Soul player fails all three
    // tests and is skipped.
    if (!(entity instanceof AbstractClientPlayer player)
        || (!ClientPlayerRaceData.isSoul(player.m_20148_())
        || layer instanceof SoulChainLayer)) {
      // Forwards the untouched arguments, so layers that pass behave exactly as in vanilla.
      layer.m_6494_(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
    }
  }

  // Treats both mob spirits and synced player Souls as wandering-spirit rendering targets.
  private static boolean isWanderingSoul(Entity entity) {
    // WanderingSoulEntity instances count regardless of who is watching; players count only
    // through the client-side race lookup.
    return entity instanceof WanderingSoulEntity || (entity instanceof AbstractClientPlayer player && ClientPlayerRaceData.isSoul(player.m_20148_()));
  }

  // Human viewers cannot see Shinigami or Hollow players, nor Hollow and Shinigami mobs; Soul-form players stay visible.
  private static boolean isSpiritHiddenFromViewer(Entity entity) {
    AbstractClientPlayer viewer = Minecraft.m_91087_().f_91074_;
    // Nothing is hidden without a local viewer or entity, from the viewer itself, or from any
    // non-Human viewer. A null entity here comes from the alpha hook running outside render.
    if (viewer == null || entity == null || entity == viewer || !ClientPlayerRaceData.isHuman(viewer.m_20148_())) {
      return false;
    }
    if (entity instanceof AbstractClientPlayer player) {
      // Players are judged by their synced race and mobs by their class, so a Soul player never
      // matches this branch.
      return ClientPlayerRaceData.isShinigami(player.m_20148_()) || ClientPlayerRaceData.isHollow(player.m_20148_());
    }
    return entity instanceof HollowEntity || entity instanceof UlquiorraEntity || SpiritualMobTypes.isShinigami(entity);
  }
}
