/*
 * Draws, for players flagged as Arrancar, a replacement torso and jacket with a square opening
 * through the chest, textured with the player's own skin. The constructor bakes the layer
 * registered under LAYER_LOCATION and looks up its torso and jacket children by name, so the
 * definition from createBodyLayer must be registered before this layer is built. Each frame, the
 * render method copies the player model's body and jacket poses onto these parts so that the mark
 * follows the body's movement.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientPlayerRaceData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class ArrancarHoleLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Bleach_mod.id("arrancar_chest_mark"), "main");

    private final ModelPart torso;
    private final ModelPart jacket;

    public ArrancarHoleLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        ModelPart root = Minecraft.m_91087_().m_167973_().m_171103_(LAYER_LOCATION);
        this.torso = root.m_171324_("torso");
        this.jacket = root.m_171324_("jacket");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("torso", createSegmentedTorso(16, 16, new CubeDeformation(0.0F)), PartPose.f_171404_);
        // Both parts follow the 64×64 player skin layout, with the body at (16, 16) and the jacket
        // overlay at (16, 32). The jacket is inflated by 0.25 so it sits just outside the torso.
        root.m_171599_("jacket", createSegmentedTorso(16, 32, new CubeDeformation(0.25F)), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Builds the body from four boxes instead of one 8×12×4 block. Rows at y 0–3 and 7–12 span the
     * full width, and two 2-wide plates fill x −4 to −2 and 2 to 4 between y 3 and 7. This leaves
     * a 4×4 gap at x −2 to 2 that runs through the whole depth.
     */
    private static CubeListBuilder createSegmentedTorso(int textureU, int textureV, CubeDeformation deformation) {
        return CubeListBuilder.m_171558_()
            // Upper thorax
            .m_171514_(textureU, textureV).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 3.0F, 4.0F, deformation)
            // Lower abdomen
            .m_171514_(textureU, textureV + 7).m_171488_(-4.0F, 7.0F, -2.0F, 8.0F, 5.0F, 4.0F, deformation)
            // Side plates framing the hole
            .m_171514_(textureU, textureV + 3).m_171488_(-4.0F, 3.0F, -2.0F, 2.0F, 4.0F, 4.0F, deformation)
            .m_171514_(textureU + 6, textureV + 3).m_171488_(2.0F, 3.0F, -2.0F, 2.0F, 4.0F, 4.0F, deformation);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing is drawn for players who are not Arrancar, or who are invisible, spectating or
        // dying.
        if (!ClientPlayerRaceData.isArrancar(player.m_20148_()) || player.m_20145_() || player.m_5833_() || player.m_21224_()) return;

        // Copying the pose keeps the hole aligned with the body as it turns and crouches.
        // Visibility is then set explicitly, so these parts draw whatever state they were last
        // left in.
        torso.m_104315_(this.m_117386_().f_102810_);
        torso.f_104207_ = true;
        jacket.m_104315_(this.m_117386_().f_103378_);
        jacket.f_104207_ = true;

        // Uses the player's current skin so the mark blends with the rest of the body.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(player.m_108560_()));
        torso.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        jacket.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
