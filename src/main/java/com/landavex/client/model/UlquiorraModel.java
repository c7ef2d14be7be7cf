/*
 * Defines a player-shaped model whose torso and its outer layer are rebuilt with an opening in the
 * upper chest, while the head, arms and legs come from the standard player mesh. The layer factory
 * swaps the two torso parts in that mesh and bakes it at 64 by 64, and the constructor hands the
 * baked tree to the player model, which animates and draws it.
 */
package com.landavex.client.model;

import com.landavex.Bleach_mod;
import com.landavex.entity.UlquiorraEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class UlquiorraModel extends PlayerModel<UlquiorraEntity> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Bleach_mod.id("ulquiorra"), "main");

    public UlquiorraModel(ModelPart root) {
        super(root, false);
    }

    public static LayerDefinition createBodyLayer() {
        // The false flag here and the one in the constructor's super call must agree, so the baked
        // arms match what the player model expects.
        MeshDefinition mesh = PlayerModel.m_170825_(CubeDeformation.f_171458_, false);
        PartDefinition root = mesh.m_171576_();
        // Adding under an existing name replaces the default body and jacket. The jacket reads
        // texture row 32 and is inflated by 0.25 so it sits just outside the body.
        root.m_171599_("body", createOpenTorso(16, 16, CubeDeformation.f_171458_), PartPose.f_171404_);
        root.m_171599_("jacket", createOpenTorso(16, 32, new CubeDeformation(0.25F)), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    // Torso built from separate boxes, leaving a gap in the upper chest between the two side pieces
    private static CubeListBuilder createOpenTorso(int textureU, int textureV, CubeDeformation deformation) {
        // With origin (16, 16), the top strip reads UV from (16, 16), the lower block from (16,
        // 20), and the side pieces from (16, 17) and (22, 17). The open region spans x -2 to 2 and
        // y 1 to 4, which is 4 wide and 3 tall.
        return CubeListBuilder.m_171558_()
                .m_171514_(textureU, textureV).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 1.0F, 4.0F, deformation)
                .m_171514_(textureU, textureV + 4).m_171488_(-4.0F, 4.0F, -2.0F, 8.0F, 8.0F, 4.0F, deformation)
                .m_171514_(textureU, textureV + 1).m_171488_(-4.0F, 1.0F, -2.0F, 2.0F, 3.0F, 4.0F, deformation)
                .m_171514_(textureU + 6, textureV + 1).m_171488_(2.0F, 1.0F, -2.0F, 2.0F, 3.0F, 4.0F, deformation);
    }
}
