/*
 * Draws a bankai outfit on a player by rendering the shared player model again, with its base
 * parts hidden and only the overlay parts (jacket, sleeves, pants) visible, textured with one of
 * five outfit textures. The render method first decides whether an outfit applies, using
 * client-side race data, held and sheathed items, and the inventory. It then snapshots the model's
 * part visibility, changes it, draws, and restores the snapshot. The player model is shared with
 * the base renderer and the other layers, so the restore step keeps these visibility changes from
 * leaking out of this layer.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientPlayerRaceData;
import com.landavex.client.ClientSheathedZanpakutouData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class BankaiOutfitLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = Bleach_mod.id("textures/entity/bankai_outfit.png");
    private static final ResourceLocation FULLBRING_TEXTURE = Bleach_mod.id("textures/entity/bankai_outfit_fullbring.png");
    private static final ResourceLocation DANGAI_TEXTURE = Bleach_mod.id("textures/entity/dangai_outfit.png");
    private static final ResourceLocation MUGETSU_TEXTURE = Bleach_mod.id("textures/entity/mugetsu_outfit.png");
    private static final ResourceLocation SODE_NO_SHIRAYUKI_TEXTURE = Bleach_mod.id("textures/entity/sode_no_shirayuki_bankai_outfit.png");
    private static final int FULLBRING_LEVEL = 75;

    public BankaiOutfitLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // The Vasto Lorde check comes first, so it suppresses the outfit even under Mugetsu.
        if (ClientPlayerRaceData.isIchigoVastoLorde(player.m_20148_())) return;
        boolean mugetsu = ClientPlayerRaceData.isMugetsu(player.m_20148_());
        // Mugetsu shows the outfit without any item check; otherwise a matching item or Dangai
        // must be found.
        if (!mugetsu && !BankaiOutfitLayer.isHoldingBankaiOutfit(player)) return;
        PlayerModel<AbstractClientPlayer> model = this.m_117386_();
        ModelVisibility visibility = ModelVisibility.capture(model);
        try {
            BankaiOutfitLayer.hideBasePlayerParts(model);
            BankaiOutfitLayer.showOutfitParts(model);
            // Texture priority runs Mugetsu, then Sode no Shirayuki bankai, then Dangai, then
            // skill level 75 or above, then the default. For example, a player holding Tensa
            // Zangetsu with skill 80 and no Dangai gets the Fullbring texture; at skill 74 they
            // would get the default.
            ResourceLocation outfitTexture = mugetsu ? MUGETSU_TEXTURE : isHoldingSodeNoShirayukiBankai(player) ? SODE_NO_SHIRAYUKI_TEXTURE : isHoldingDangai(player) ? DANGAI_TEXTURE : ClientPlayerRaceData.getSkillLevel(player.m_20148_()) >= FULLBRING_LEVEL ? FULLBRING_TEXTURE : TEXTURE;
            VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(outfitTexture));
            model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            // Restoration sits in finally, so the model's visibility is put back even if drawing
            // throws.
            visibility.restore(model);
        }
    }

    private static boolean isHoldingTensaZangetsu(AbstractClientPlayer player) {
        // Checks the main hand, the off hand and the client's sheathed-item record. It also
        // returns true whenever isHoldingDangai does, so a Dangai-unlocked player shows the outfit
        // empty-handed.
        return player.m_21205_().m_150930_(Bleach_mod.TENSA_ZANGETSU.get()) || player.m_21206_().m_150930_(Bleach_mod.TENSA_ZANGETSU.get()) || ClientSheathedZanpakutouData.get(player.m_20148_()).m_150930_(Bleach_mod.TENSA_ZANGETSU.get()) || isHoldingDangai(player);
    }

    private static boolean isHoldingBankaiOutfit(AbstractClientPlayer player) {
        return isHoldingTensaZangetsu(player) || isHoldingSodeNoShirayukiBankai(player);
    }

    private static boolean isHoldingSodeNoShirayukiBankai(AbstractClientPlayer player) {
        return player.m_21205_().m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
            || player.m_21206_().m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
            || ClientSheathedZanpakutouData.get(player.m_20148_()).m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
    }

    /**
     * Unlocked Dangai returns at once; otherwise every inventory slot is scanned, not just the
     * hands.
     */
    private static boolean isHoldingDangai(AbstractClientPlayer player) {
        if (ClientPlayerRaceData.isDangaiUnlocked(player.m_20148_())) return true;
        for (int i = 0; i < player.m_150109_().m_6643_(); ++i) {
            if (!player.m_150109_().m_8020_(i).m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) continue;
            return true;
        }
        return false;
    }

    /**
     * The hat is hidden here and not shown again by showOutfitParts, so the outfit covers the
     * torso, arms and legs but draws nothing on the head.
     */
    private static void hideBasePlayerParts(PlayerModel<AbstractClientPlayer> model) {
        model.f_102808_.f_104207_ = false;
        model.f_102809_.f_104207_ = false;
        model.f_102810_.f_104207_ = false;
        model.f_102811_.f_104207_ = false;
        model.f_102812_.f_104207_ = false;
        model.f_102813_.f_104207_ = false;
        model.f_102814_.f_104207_ = false;
    }

    private static void showOutfitParts(PlayerModel<AbstractClientPlayer> model) {
        model.f_103378_.f_104207_ = true;
        model.f_103375_.f_104207_ = true;
        model.f_103374_.f_104207_ = true;
        model.f_103377_.f_104207_ = true;
        model.f_103376_.f_104207_ = true;
    }

    /**
     * Holds all twelve visibility flags this layer changes. It is captured before any change, so
     * restore puts back exactly the prior state.
     */
    private record ModelVisibility(boolean head, boolean hat, boolean body, boolean rightArm, boolean leftArm, boolean rightLeg, boolean leftLeg, boolean jacket, boolean rightSleeve, boolean leftSleeve, boolean rightPants, boolean leftPants) {
        private static ModelVisibility capture(PlayerModel<AbstractClientPlayer> model) {
            return new ModelVisibility(model.f_102808_.f_104207_, model.f_102809_.f_104207_, model.f_102810_.f_104207_, model.f_102811_.f_104207_, model.f_102812_.f_104207_, model.f_102813_.f_104207_, model.f_102814_.f_104207_, model.f_103378_.f_104207_, model.f_103375_.f_104207_, model.f_103374_.f_104207_, model.f_103377_.f_104207_, model.f_103376_.f_104207_);
        }

        private void restore(PlayerModel<AbstractClientPlayer> model) {
            ModelVisibility.setVisible(model.f_102808_, this.head);
            ModelVisibility.setVisible(model.f_102809_, this.hat);
            ModelVisibility.setVisible(model.f_102810_, this.body);
            ModelVisibility.setVisible(model.f_102811_, this.rightArm);
            ModelVisibility.setVisible(model.f_102812_, this.leftArm);
            ModelVisibility.setVisible(model.f_102813_, this.rightLeg);
            ModelVisibility.setVisible(model.f_102814_, this.leftLeg);
            ModelVisibility.setVisible(model.f_103378_, this.jacket);
            ModelVisibility.setVisible(model.f_103375_, this.rightSleeve);
            ModelVisibility.setVisible(model.f_103374_, this.leftSleeve);
            ModelVisibility.setVisible(model.f_103377_, this.rightPants);
            ModelVisibility.setVisible(model.f_103376_, this.leftPants);
        }

        private static void setVisible(ModelPart part, boolean visible) {
            part.f_104207_ = visible;
        }
    }
}
