package com.landavex.client.model;

import com.landavex.Bleach_mod;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * The player-shaped body of the Zangetsu and Hyorinmaru spirits. Their textures are 64x64
 * player-skin layouts, so the layer is the stock wide-armed player mesh.
 */
public class LegacySpiritModel<T extends LivingEntity> extends PlayerModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Bleach_mod.id("legacy_spirit"), "main");

    public LegacySpiritModel(ModelPart root) {
        super(root, false);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = PlayerModel.m_170825_(CubeDeformation.f_171458_, false);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
