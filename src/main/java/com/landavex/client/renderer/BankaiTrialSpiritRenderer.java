/*
 * Renders a trial spirit entity as a player-shaped model that can show held items, picking its
 * texture from the spirit's zanpakutou name. Most names map to a fixed texture, while two take the
 * skin of the spirit's owner, looked up through the client world or connection. The sakanade
 * spirit is also drawn upside down.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.entity.BankaiTrialSpiritEntity;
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
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class BankaiTrialSpiritRenderer extends LivingEntityRenderer<BankaiTrialSpiritEntity, PlayerModel<BankaiTrialSpiritEntity>> {
    private static final ResourceLocation ZANGETSU = Bleach_mod.id("textures/entity/zangetsu.png");
    private static final ResourceLocation TENSA_ZANGETSU = Bleach_mod.id("textures/entity/tensa_zangetsu.png");
    private static final ResourceLocation HYORINMARU = Bleach_mod.id("textures/entity/hyorinmaru.png");
    private static final ResourceLocation YACHIRU = Bleach_mod.id("textures/entity/yachiru.png");
    private static final ResourceLocation SODE_NO_SHIRAYUKI = Bleach_mod.id("textures/entity/sode_no_shirayuki.png");
    private static final ResourceLocation RYUJIN_JAKKA = Bleach_mod.id("textures/entity/ryujin_jakka_spirit.png");

    public BankaiTrialSpiritRenderer(EntityRendererProvider.Context context) {
        // Uses the wide-armed player model with a 0.5-block shadow, and adds the held-item layer
        // so items in the spirit's hands are drawn.
        super(context, new PlayerModel(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.m_115326_(new ItemInHandLayer(this, context.m_234598_()));
    }

    @Override
    protected void m_7523_(BankaiTrialSpiritEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        if ("sakanade".equals(entity.getZanpakutou())) {
            // Render upside down
            poseStack.m_252880_(0.0F, entity.m_20206_() + 0.1F, 0.0F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        }
    }

    @Override
    public ResourceLocation m_5478_(BankaiTrialSpiritEntity entity) {
        // In the mastery scene or the Dangai trial, the zangetsu spirit switches to the Tensa
        // Zangetsu texture; every other name falls through to the normal mapping.
        if (entity.isMasteryScene() || entity.isDangaiTrial()) {
            if ("zangetsu".equals(entity.getZanpakutou())) return TENSA_ZANGETSU;
        }
        return switch (entity.getZanpakutou()) {
            case "hyorinmaru" -> HYORINMARU;
            case "nozarashi" -> YACHIRU;
            case "sode_no_shirayuki" -> SODE_NO_SHIRAYUKI;
            // These two spirits take their owner's skin rather than a fixed texture.
            case "sakanade", "kyoka_suigetsu" -> BankaiTrialSpiritRenderer.getOwnerSkin(entity.getOwnerUuid());
            case "ryujin_jakka" -> RYUJIN_JAKKA;
            default -> ZANGETSU;
        };
    }

    /**
     * Tries the loaded player entity first, then the player info held by the connection, then a
     * default skin derived from the UUID. A null UUID gets the plain default skin.
     */
    private static ResourceLocation getOwnerSkin(UUID ownerUuid) {
        if (ownerUuid == null) return DefaultPlayerSkin.m_118626_();
        Player player = Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_46003_(ownerUuid);
        if (player instanceof AbstractClientPlayer clientPlayer) return clientPlayer.m_108560_();
        if (Minecraft.m_91087_().m_91403_() != null) {
            PlayerInfo info = Minecraft.m_91087_().m_91403_().m_104949_(ownerUuid);
            if (info != null) return info.m_105337_();
        }
        return DefaultPlayerSkin.m_118627_(ownerUuid);
    }
}
