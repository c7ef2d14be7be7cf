/*
 * Adds a second model on top of a player-shaped parent model, drawn only for entities that pass a
 * check supplied by the caller. The model is built once when the layer is constructed and is
 * re-posed from the parent model before each draw.
 */
package com.landavex.client.renderer;

import com.landavex.client.model.IchigoVastoLordeModel;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders the Vasto Lorde model, posed like the parent player model, when the predicate holds
 * and the entity is visible and alive.
 */
public class IchigoVastoLordeHeadLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    private final IchigoVastoLordeModel<T> model;
    private final Predicate<T> shouldRender;

    public IchigoVastoLordeHeadLayer(RenderLayerParent<T, PlayerModel<T>> renderer, Predicate<T> shouldRender) {
        super(renderer);
        // Built once per layer instance from the client's model set, using the model's own layer
        // location, and reused for every entity this layer draws.
        this.model = new IchigoVastoLordeModel<>(Minecraft.m_91087_().m_167973_().m_171103_(IchigoVastoLordeModel.LAYER_LOCATION));
        this.shouldRender = shouldRender;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        if (!this.shouldRender.test(entity) || entity.m_20145_() || entity.m_21224_()) {
            return;
        }

        // Copying the pose first makes the extra model match the parent's limb and head angles for
        // this exact frame; without it, the model would keep whatever pose was last copied,
        // possibly from another entity.
        this.model.copyPoseFrom(this.m_117386_());
        this.model.renderParts(poseStack, bufferSource, packedLight);
    }
}
