/*
 * Draws the Sakanade spirit as an upside-down humanoid wearing the skin of the player whose UUID
 * the entity stores as its viewer. The skin lookup tries three sources in turn: a player loaded in
 * the client world, then the connection's player-info entry, then a default skin derived from the
 * UUID. Because of the last step, a viewer who is not loaded still gets a stable skin. No item
 * layer is added, so held items are not drawn.
 */
package com.landavex.client.renderer;

import com.landavex.entity.SakanadeSpiritEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class SakanadeSpiritRenderer
        extends LivingEntityRenderer<SakanadeSpiritEntity, PlayerModel<SakanadeSpiritEntity>> {

    public SakanadeSpiritRenderer(EntityRendererProvider.Context context) {
        // Uses the same non-slim player model and 0.5 shadow radius as the other humanoid
        // renderers.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
    }

    // Render upside-down: raise by the entity's height, then flip around Z.
    @Override
    protected void m_7523_(SakanadeSpiritEntity entity, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick) {
        // The inherited setup runs first so the body keeps its usual rotations, and the lift and
        // flip are layered on top. For an entity 1.8 tall, the lift is 1.9.
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTick);
        poseStack.m_252880_(0.0F, entity.m_20206_() + 0.1F, 0.0F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
    }

    @Override
    public ResourceLocation m_5478_(SakanadeSpiritEntity entity) {
        UUID viewerUuid = entity.getViewerUuid();
        // With no viewer stored there is nothing to look up, so a generic default skin is
        // returned.
        if (viewerUuid == null) {
            return DefaultPlayerSkin.m_118626_();
        }
        // The client field is null-checked before the UUID lookup, so the method falls through to
        // the other sources instead of throwing when it is absent.
        Player player = Minecraft.m_91087_().f_91073_ == null
                ? null
                : Minecraft.m_91087_().f_91073_.m_46003_(viewerUuid);
        if (player instanceof AbstractClientPlayer clientPlayer) {
            return clientPlayer.m_108560_();
        }
        // The player was not found in the world, so the connection's player-info list is tried
        // next. The connection itself may be null and is checked first.
        if (Minecraft.m_91087_().m_91403_() != null) {
            PlayerInfo playerInfo = Minecraft.m_91087_().m_91403_().m_104949_(viewerUuid);
            if (playerInfo != null) {
                return playerInfo.m_105337_();
            }
        }
        // As a last resort the default skin is chosen from the UUID, so the same viewer always
        // maps to the same fallback.
        return DefaultPlayerSkin.m_118627_(viewerUuid);
    }
}
