/*
 * Draws a Hollow body over a player whose client race data marks them Hollow and not Arrancar,
 * picking one of four models from the phase flags. The four models are baked once in the
 * constructor and reused on every frame. Each frame the render method gates on shouldRender, then
 * checks Vasto Lorde, Adjuchas and Gillian in that order, and falls back to the phase 1 model.
 * Only the Adjuchas branch changes the pose, and it puts the pose back before returning.
 */
package com.landavex.client.renderer;

import com.landavex.client.ClientPlayerRaceData;
import com.landavex.client.model.AdjuchasModel;
import com.landavex.client.model.GillianModel;
import com.landavex.client.model.HollowModel;
import com.landavex.client.model.VastoLordeModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

// Render the hollow phase models on the player when they have HOLLOW race (and are not Arrancar).
// Phase 1 → HollowModel (NPC hollow design)
// Phase 2 → GillianModel (Gillian, player-sized)
// Phase 3 → AdjuchasModel (Adjuchas, scaled up)
// Phase 4 → VastoLordeModel (Vasto Lorde, player-sized)
public class HollowPlayerModelLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Phase 1 texture; the Vasto Lorde branch picks no texture here and leaves that to the model's
     * renderParts.
     */
    private static final ResourceLocation   TEXTURE         =
            new ResourceLocation("bleach_mod", "textures/entity/hollow_model/hollow_1.png");
    private static final ResourceLocation   GILLIAN_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/gillian.png");
    private static final ResourceLocation   ADJUCHAS_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/adjuchas.png");

    // Size of the Adjuchas model relative to the player
    private static final float ADJUCHAS_SCALE = 1.65f;

    private final HollowModel hollowModel;
    private final GillianModel<AbstractClientPlayer> gillianModel;
    private final AdjuchasModel<AbstractClientPlayer> adjuchasModel;
    private final VastoLordeModel<AbstractClientPlayer> vastoLordeModel;

    public HollowPlayerModelLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        // Each model is built from its baked layer only here, so a render call allocates no models
        // and the same instance is posed and drawn for every player this layer handles.
        this.hollowModel = new HollowModel(
                Minecraft.m_91087_()
                        .m_167973_().m_171103_(HollowModel.LAYER_LOCATION));
        this.gillianModel = new GillianModel<>(
                Minecraft.m_91087_()
                        .m_167973_().m_171103_(GillianModel.LAYER_LOCATION));
        this.adjuchasModel = new AdjuchasModel<>(
                Minecraft.m_91087_()
                        .m_167973_().m_171103_(AdjuchasModel.LAYER_LOCATION));
        this.vastoLordeModel = new VastoLordeModel<>(
                Minecraft.m_91087_()
                        .m_167973_().m_171103_(VastoLordeModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (!shouldRender(player)) return;

        // Order matters: the UUID is tested for Vasto Lorde first, so that flag wins over Adjuchas
        // or Gillian if more than one is set.
        if (ClientPlayerRaceData.isVastoLorde(player.m_20148_())) {
            vastoLordeModel.m_6973_(player, limbSwing, limbSwingAmount,
                    ageInTicks, netHeadYaw, headPitch);
            // Unlike the other branches, this one hands over the buffer source itself rather than
            // a consumer already bound to a texture.
            vastoLordeModel.renderParts(poseStack, bufferSource, packedLight);

        } else if (ClientPlayerRaceData.isAdjuchas(player.m_20148_())) {
            adjuchasModel.m_6973_(player, limbSwing, limbSwingAmount,
                    ageInTicks, netHeadYaw, headPitch);
            VertexConsumer vc = bufferSource.m_6299_(
                    RenderType.m_110458_(ADJUCHAS_TEXTURE));
            // The translate, scale and rotation between this push and the pop at the end of the
            // branch apply only to the Adjuchas draw, so the parent model and later layers keep
            // the unscaled pose.
            poseStack.m_85836_();
            // Shift so the scaled model's feet stay level with the player's feet
            poseStack.m_252880_(0.0F, (1.0F - ADJUCHAS_SCALE) * FOOT_Y_PIXELS / 16.0F, 0.0F);
            poseStack.m_85841_(ADJUCHAS_SCALE, ADJUCHAS_SCALE, ADJUCHAS_SCALE);
            // Rotate 90° around Y
            poseStack.m_252781_(Axis.f_252436_.m_252977_(90f));
            adjuchasModel.m_7695_(poseStack, vc, packedLight,
                    OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            poseStack.m_85849_();

        } else if (ClientPlayerRaceData.isGillian(player.m_20148_())) {
            gillianModel.m_6973_(player, limbSwing, limbSwingAmount,
                    ageInTicks, netHeadYaw, headPitch);
            VertexConsumer vc = bufferSource.m_6299_(
                    RenderType.m_110458_(GILLIAN_TEXTURE));
            gillianModel.m_7695_(poseStack, vc, packedLight,
                    OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

        } else {
            // Default: Phase 1 Hollow.
            hollowModel.m_6973_(player, limbSwing, limbSwingAmount,
                    ageInTicks, netHeadYaw, headPitch);
            VertexConsumer vc = bufferSource.m_6299_(
                    RenderType.m_110458_(TEXTURE));
            hollowModel.m_7695_(poseStack, vc, packedLight,
                    OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        }
    }

    // Height of the player's feet in model pixels.
    private static final float FOOT_Y_PIXELS = 24f;

    /**
     * Public and static so other code can apply the same test; all five must hold: m_5833_,
     * m_20145_ and m_21224_ false, the UUID marked Hollow, and not marked Arrancar.
     */
    public static boolean shouldRender(Player player) {
        return !player.m_5833_()
                && !player.m_20145_()
                && !player.m_21224_()
                && ClientPlayerRaceData.isHollow(player.m_20148_())
                && !ClientPlayerRaceData.isArrancar(player.m_20148_());
    }
}
