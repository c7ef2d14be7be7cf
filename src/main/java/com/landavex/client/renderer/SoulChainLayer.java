/*
 * Adds a small metal crest and hanging chain to client players that ClientPlayerRaceData marks as
 * souls. createBodyLayer builds the mesh that is registered under LAYER_LOCATION, and the
 * constructor keeps the "chain" part from the baked root. On each render call the chain copies the
 * body pose so it follows the torso, then it is drawn with a grey-blue tint over a shared white
 * texture.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientPlayerRaceData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
import net.minecraft.resources.ResourceLocation;

public final class SoulChainLayer extends
        RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * createBodyLayer's definition has to be registered under this location. The root passed to
     * the constructor must be baked from it, or the "chain" child lookup has nothing to find.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Bleach_mod.id("soul_chain"), "main");
    /**
     * Reuses the white Vasto Lorde texture; the tint given at render time supplies the metal
     * colour.
     */
    private static final ResourceLocation METAL_TEXTURE =
            Bleach_mod.id("textures/entity/vasto_lorde_white.png");

    /**
     * The baked part holds both crest plates, with the four links as children, so one render call
     * draws all of them.
     */
    private final ModelPart chain;

    public SoulChainLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          ModelPart root) {
        super(parent);
        this.chain = root.m_171324_("chain");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The crest is two plates at negative z, in front of the body. The second plate is smaller
        // and sits further forward. Both sample from texture origin 0,0.
        PartDefinition crest = root.m_171599_("chain", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-1.35F, 1.50F, -2.65F,
                        2.70F, 2.20F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-0.95F, 2.00F, -2.90F,
                        1.90F, 1.20F, 0.30F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // Links alternate side and tilt as they step down: i=0 sits at x -0.22, y 4.30 with roll
        // 0.45; i=1 at x 0.22, y 5.65 with roll -0.45; i=2 at y 7.00; i=3 at y 8.35. The result is
        // a zigzag chain.
        for (int i = 0; i < 4; i++) {
            float side = (i & 1) == 0 ? -0.22F : 0.22F;
            crest.m_171599_("link_" + i, CubeListBuilder.m_171558_()
                    .m_171514_(0, 0).m_171488_(-0.45F, -0.75F, -0.20F,
                            0.90F, 1.50F, 0.40F, new CubeDeformation(0.0F)),
                    PartPose.m_171423_(side, 4.30F + i * 1.35F, -2.45F,
                            0.0F, 0.0F, (i & 1) == 0 ? 0.45F : -0.45F));
        }
        // The texture size is 16 by 16, and every cube starts at UV 0,0, so all of them map onto
        // the same corner of the image.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource,
                        int packedLight, AbstractClientPlayer player, float limbSwing,
                        float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Drawing needs the UUID to be recorded as a soul and the player's own flag to be false.
        // If either fails, nothing is drawn.
        if (!ClientPlayerRaceData.isSoul(player.m_20148_()) || player.m_20145_()) {
            return;
        }

        // The torso pose is copied on every call because the parent model is re-posed each frame.
        // Without this the chain would stay still while the body moves.
        this.chain.m_104315_(m_117386_().f_102810_);
        VertexConsumer consumer =
                bufferSource.m_6299_(RenderType.m_110458_(METAL_TEXTURE));
        // The tint 0.42/0.45/0.50 turns the white texture a cool grey, with alpha at full.
        this.chain.m_104306_(poseStack, consumer, packedLight,
                OverlayTexture.f_118083_, 0.42F, 0.45F, 0.50F, 1.0F);
    }
}
