/*
 * Draws a player-shaped clone entity and chooses its texture by trying sources in a fixed order. A
 * spirit scene of type sode_no_shirayuki gets the mod's own texture. Otherwise the owner's UUID is
 * looked up first as a client player in the loaded world, then through m_91403_, then mapped to a
 * default skin keyed by that UUID. A plain default skin is used when no owner is set.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.KyokaPlayerCloneEntity;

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

public class KyokaPlayerCloneRenderer extends LivingEntityRenderer<KyokaPlayerCloneEntity, PlayerModel<KyokaPlayerCloneEntity>> {
    private static final ResourceLocation SODE_NO_SHIRAYUKI = Bleach_mod.id("textures/entity/sode_no_shirayuki.png");

    public KyokaPlayerCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.f_114477_ = 0.5F;
    }

    @Override
    public ResourceLocation m_5478_(KyokaPlayerCloneEntity entity) {
        if (entity.isSpiritScene() && "sode_no_shirayuki".equals(entity.getSpiritType())) {
            return SODE_NO_SHIRAYUKI;
        }
        UUID ownerUuid = entity.getOwnerUuid();
        if (ownerUuid != null) {
            // The world field can be null, so it is checked before the lookup; with no world, the
            // player stays null and the code falls through to the next source.
            Player player = Minecraft.m_91087_().f_91073_ == null
                    ? null
                    : Minecraft.m_91087_().f_91073_.m_46003_(ownerUuid);
            if (player instanceof AbstractClientPlayer clientPlayer) {
                return clientPlayer.m_108560_();
            }
            // Reached when the owner is not a client player in the world; both the m_91403_ object
            // and its entry for the UUID are null-checked before use.
            if (Minecraft.m_91087_().m_91403_() != null) {
                PlayerInfo playerInfo = Minecraft.m_91087_().m_91403_().m_104949_(ownerUuid);
                if (playerInfo != null) {
                    return playerInfo.m_105337_();
                }
            }
            // Keyed by the owner's UUID, so a given owner maps to the same fallback texture each
            // time.
            return DefaultPlayerSkin.m_118627_(ownerUuid);
        }
        return DefaultPlayerSkin.m_118626_();
    }
}
