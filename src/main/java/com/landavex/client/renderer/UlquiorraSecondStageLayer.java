/*
 * Overlay for Ulquiorra's second stage: horns on the head, plus wings, wing bones and a
 * four-segment tail on the body, baked from MurcielagoResurreccionLayer's model location. On each
 * call the parts are attached to the parent model's head or body pose, and wing and tail angles
 * are set from the entity's age so they flutter and sway. All four groups are then drawn through
 * one buffer over a white texture, each with its own tint. Nothing is drawn unless the entity is
 * in the second stage and both further entity flags are false.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.model.UlquiorraModel;
import com.landavex.entity.UlquiorraEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class UlquiorraSecondStageLayer extends RenderLayer<UlquiorraEntity, UlquiorraModel> {
    private static final ResourceLocation SOLID_TEXTURE =
            Bleach_mod.id("textures/entity/vasto_lorde_white.png");

    /**
     * horns, wings, wingBones and tail are the groups that get posed and drawn. The remaining
     * fields are child handles that exist only so animate can set their angles.
     */
    private final ModelPart horns;
    private final ModelPart wings;
    private final ModelPart wingBones;
    private final ModelPart tail;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart leftBones;
    private final ModelPart rightBones;
    private final ModelPart tailBase;
    private final ModelPart tailMiddle;
    private final ModelPart tailLower;
    private final ModelPart tailTip;

    public UlquiorraSecondStageLayer(RenderLayerParent<UlquiorraEntity, UlquiorraModel> renderer) {
        super(renderer);
        // The parts are fetched from the client's model set when the layer is built. That
        // location's definition must therefore contain children named horns, wings, wing_bones and
        // tail, each with the nested children looked up below.
        ModelPart root = Minecraft.m_91087_().m_167973_()
                .m_171103_(MurcielagoResurreccionLayer.LAYER_LOCATION);
        this.horns = root.m_171324_("horns");
        this.wings = root.m_171324_("wings");
        this.wingBones = root.m_171324_("wing_bones");
        this.tail = root.m_171324_("tail");
        this.leftWing = this.wings.m_171324_("left");
        this.rightWing = this.wings.m_171324_("right");
        this.leftBones = this.wingBones.m_171324_("left");
        this.rightBones = this.wingBones.m_171324_("right");
        // The tail is nested base, middle, lower, tip, so each segment's rotation adds to those of
        // its parents.
        this.tailBase = this.tail.m_171324_("base");
        this.tailMiddle = this.tailBase.m_171324_("middle");
        this.tailLower = this.tailMiddle.m_171324_("lower");
        this.tailTip = this.tailLower.m_171324_("tip");
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                        UlquiorraEntity entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The early return also skips posing and animate, so the parts keep their last angles
        // until the next frame that passes the checks.
        if (!entity.isSecondStage() || entity.m_20145_() || entity.m_21224_()) {
            return;
        }

        // The horns follow the head and the other groups follow the body. This is re-copied every
        // frame so the parts stay attached as the model animates.
        this.horns.m_104315_(m_117386_().f_102808_);
        this.wings.m_104315_(m_117386_().f_102810_);
        this.wingBones.m_104315_(m_117386_().f_102810_);
        this.tail.m_104315_(m_117386_().f_102810_);
        this.horns.f_104207_ = true;
        this.wings.f_104207_ = true;
        this.wingBones.f_104207_ = true;
        this.tail.f_104207_ = true;

        // Angles have to be set before rendering, because the render calls read them.
        animate(ageInTicks);
        VertexConsumer consumer = bufferSource.m_6299_(
                RenderType.m_110458_(SOLID_TEXTURE));
        // All four groups share the white texture, and the tints do the colouring: the horns come
        // out near white, the wings almost black, the bones dark grey and the tail near black.
        this.horns.m_104306_(poseStack, consumer, packedLight,
                OverlayTexture.f_118083_, 0.92F, 0.94F, 0.93F, 1.0F);
        this.wings.m_104306_(poseStack, consumer, packedLight,
                OverlayTexture.f_118083_, 0.015F, 0.025F, 0.022F, 1.0F);
        this.wingBones.m_104306_(poseStack, consumer, packedLight,
                OverlayTexture.f_118083_, 0.13F, 0.18F, 0.16F, 1.0F);
        this.tail.m_104306_(poseStack, consumer, packedLight,
                OverlayTexture.f_118083_, 0.025F, 0.04F, 0.035F, 1.0F);
    }

    private void animate(float ageInTicks) {
        // One flutter value drives both wings with equal and opposite offsets, and the second
        // angle moves at 0.45 of the first. For example, flutter 0.05 gives the left wing -0.27
        // and 0.1425 and the right wing 0.27 and -0.1425.
        float flutter = Mth.m_14031_(ageInTicks * 0.09F) * 0.075F;
        this.leftWing.f_104204_ = -0.22F - flutter;
        this.leftWing.f_104205_ = 0.12F + flutter * 0.45F;
        this.rightWing.f_104204_ = 0.22F + flutter;
        this.rightWing.f_104205_ = -0.12F - flutter * 0.45F;
        // The bones copy the wing angles so the bone overlay stays aligned with the wing surfaces.
        this.leftBones.f_104204_ = this.leftWing.f_104204_;
        this.leftBones.f_104205_ = this.leftWing.f_104205_;
        this.rightBones.f_104204_ = this.rightWing.f_104204_;
        this.rightBones.f_104205_ = this.rightWing.f_104205_;

        // The base holds a fixed 1.08 and each lower segment adds a small negative bend. Sway is
        // scaled 1, 0.65, 0.8 and 1 along the chain, and because children inherit rotation, the
        // tip turns by up to about 3.45 times sway.
        float sway = Mth.m_14031_(ageInTicks * 0.08F) * 0.22F;
        this.tailBase.f_104203_ = 1.08F;
        this.tailBase.f_104204_ = sway;
        this.tailMiddle.f_104203_ = -0.06F;
        this.tailMiddle.f_104204_ = sway * 0.65F;
        this.tailLower.f_104203_ = -0.04F;
        this.tailLower.f_104204_ = sway * 0.80F;
        this.tailTip.f_104203_ = -0.03F;
        this.tailTip.f_104204_ = sway;
    }
}
