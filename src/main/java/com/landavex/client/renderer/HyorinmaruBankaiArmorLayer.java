/*
 * Draws a translucent ice armor of dragon wings, a jointed tail, shoulder spikes, arm casings and
 * foot casings over a player while the Hyorinmaru bankai item is in either hand or is that
 * player's sheathed item. createBodyLayer builds the geometry as a layer definition, and the
 * constructor looks up the baked parts by the same names, so the two must stay in step. On each
 * frame the render method checks that gate and copies the poses of the player model's body, arms
 * and legs onto the matching root parts. It then sets the wing and tail angles from the entity's
 * age and draws each part with its own tint through one translucent buffer.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientSheathedZanpakutouData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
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
import net.minecraft.util.Mth;

public final class HyorinmaruBankaiArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Names this layer's model. The root passed to the constructor must be baked from the
     * definition that createBodyLayer returns, or the lookups by name fail.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Bleach_mod.id("hyorinmaru_bankai_armor"), "main");
    /**
     * All ice parts share this texture, and each box samples it from offset 0,0. The visible
     * colour comes mostly from the per-part tint set in the render method.
     */
    private static final ResourceLocation ICE_TEXTURE = Bleach_mod.id("textures/entity/vasto_lorde_white.png");

    /**
     * These root parts have their offset and rotation overwritten on every frame by a copy from a
     * player limb. That is why they are created with a zero pose and keep their real offsets in
     * their children or in their box coordinates.
     */
    private final ModelPart wings;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart tail;
    private final ModelPart tailBase;
    private final ModelPart tailMiddle;
    private final ModelPart tailLower;
    private final ModelPart shoulders;
    private final ModelPart rightArmIce;
    private final ModelPart leftArmIce;
    private final ModelPart rightFootIce;
    private final ModelPart leftFootIce;

    public HyorinmaruBankaiArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, ModelPart root) {
        super(parent);
        // The lookups follow the nesting built in createBodyLayer: tail holds base, base holds
        // middle, and middle holds lower. The tip is not kept, because nothing rotates it on its
        // own.
        this.wings = root.m_171324_("wings");
        this.leftWing = this.wings.m_171324_("left");
        this.rightWing = this.wings.m_171324_("right");
        this.tail = root.m_171324_("tail");
        this.tailBase = this.tail.m_171324_("base");
        this.tailMiddle = this.tailBase.m_171324_("middle");
        this.tailLower = this.tailMiddle.m_171324_("lower");
        this.shoulders = root.m_171324_("shoulders");
        this.rightArmIce = root.m_171324_("right_arm_ice");
        this.leftArmIce = root.m_171324_("left_arm_ice");
        this.rightFootIce = root.m_171324_("right_foot_ice");
        this.leftFootIce = root.m_171324_("left_foot_ice");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // An empty parent with a zero pose lets the copied body pose move both wings as a unit,
        // while each wing keeps the pivot that addDragonWing gives it.
        PartDefinition wings = root.m_171599_("wings", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addDragonWing(wings, "left", 1.0F);
        addDragonWing(wings, "right", -1.0F);

        PartDefinition tail = root.m_171599_("tail", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Each tail segment is a shaft plus a thinner fin. Each child's pivot sits just inside the
        // end of its parent's shaft: the base shaft runs from y -0.2 to 6.0 and the middle starts
        // at 5.6. The segments therefore overlap, and turning one segment carries the rest.
        PartDefinition base = tail.m_171599_("base", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-0.90F, -0.2F, -0.90F, 1.80F, 6.2F, 1.80F)
                .m_171514_(0, 0).m_171481_(-0.38F, 1.2F, -1.75F, 0.76F, 2.5F, 1.50F), PartPose.m_171419_(0.0F, 10.0F, 2.1F));
        PartDefinition middle = base.m_171599_("middle", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-0.72F, -0.1F, -0.72F, 1.44F, 6.7F, 1.44F)
                .m_171514_(0, 0).m_171481_(-0.30F, 1.6F, -1.45F, 0.60F, 2.2F, 1.25F), PartPose.m_171419_(0.0F, 5.6F, 0.0F));
        PartDefinition lower = middle.m_171599_("lower", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-0.54F, -0.1F, -0.54F, 1.08F, 7.0F, 1.08F)
                .m_171514_(0, 0).m_171481_(-0.24F, 2.0F, -1.2F, 0.48F, 2.0F, 1.05F), PartPose.m_171419_(0.0F, 6.2F, 0.0F));
        lower.m_171599_("tip", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-0.38F, 0.0F, -0.38F, 0.76F, 6.4F, 0.76F)
                .m_171514_(0, 0).m_171481_(-1.25F, 5.4F, -0.55F, 2.50F, 2.2F, 1.10F), PartPose.m_171419_(0.0F, 6.4F, 0.0F));

        // The shoulder boxes form mirrored pairs. For example, -6.10 with width 3.0 ends at -3.10,
        // which matches its partner running from 3.10 to 6.10.
        root.m_171599_("shoulders", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-6.10F, -1.0F, -2.35F, 3.0F, 2.3F, 4.70F)
                .m_171514_(0, 0).m_171481_(3.10F, -1.0F, -2.35F, 3.0F, 2.3F, 4.70F)
                .m_171514_(0, 0).m_171481_(-5.75F, -4.3F, -0.75F, 1.15F, 4.1F, 1.50F)
                .m_171514_(0, 0).m_171481_(4.60F, -4.3F, -0.75F, 1.15F, 4.1F, 1.50F)
                .m_171514_(0, 0).m_171481_(-3.10F, -3.0F, 1.40F, 1.20F, 3.5F, 1.00F)
                .m_171514_(0, 0).m_171481_(1.90F, -3.0F, 1.40F, 1.20F, 3.5F, 1.00F), PartPose.f_171404_);
        // These boxes are in the space of the copied arm or leg. The right arm's main box spans x
        // -3.35 to 1.35 and the left arm's spans -1.35 to 3.35. The two foot casings use identical
        // boxes.
        root.m_171599_("right_arm_ice", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.35F, 4.6F, -2.35F, 4.7F, 5.8F, 4.7F)
                .m_171514_(0, 0).m_171481_(-4.20F, 5.0F, -0.55F, 1.10F, 4.0F, 1.10F)
                .m_171514_(0, 0).m_171481_(-3.0F, 8.8F, -3.6F, 1.0F, 3.0F, 1.50F), PartPose.f_171404_);
        root.m_171599_("left_arm_ice", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.35F, 4.6F, -2.35F, 4.7F, 5.8F, 4.7F)
                .m_171514_(0, 0).m_171481_(3.10F, 5.0F, -0.55F, 1.10F, 4.0F, 1.10F)
                .m_171514_(0, 0).m_171481_(2.0F, 8.8F, -3.6F, 1.0F, 3.0F, 1.50F), PartPose.f_171404_);
        root.m_171599_("right_foot_ice", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.35F, 8.0F, -2.35F, 4.7F, 4.3F, 4.7F)
                .m_171514_(0, 0).m_171481_(-2.0F, 10.7F, -4.7F, 1.0F, 1.0F, 2.8F)
                .m_171514_(0, 0).m_171481_(0.7F, 10.7F, -4.7F, 1.0F, 1.0F, 2.8F), PartPose.f_171404_);
        root.m_171599_("left_foot_ice", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.35F, 8.0F, -2.35F, 4.7F, 4.3F, 4.7F)
                .m_171514_(0, 0).m_171481_(-2.0F, 10.7F, -4.7F, 1.0F, 1.0F, 2.8F)
                .m_171514_(0, 0).m_171481_(0.7F, 10.7F, -4.7F, 1.0F, 1.0F, 2.8F), PartPose.f_171404_);

        // The texture is 16 by 16, and every box reads from its corner at 0,0.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    /**
     * Builds one wing from eight thin boxes in its own space, reaching toward +x when side is
     * positive and toward -x otherwise. The negative branch mirrors each box: its x start is minus
     * the sum of the positive start and the width, so 4.0 with width 5.8 becomes -9.8.
     */
    private static void addDragonWing(PartDefinition parent, String name, float side) {
        CubeListBuilder builder = CubeListBuilder.m_171558_();
        if (side > 0.0F) {
            builder.m_171514_(0, 0).m_171481_(0.0F, -4.8F, -0.50F, 5.2F, 7.0F, 1.0F)
                    .m_171514_(0, 0).m_171481_(4.0F, -8.0F, -0.48F, 5.8F, 10.5F, 0.96F)
                    .m_171514_(0, 0).m_171481_(8.0F, -10.8F, -0.46F, 6.0F, 13.2F, 0.92F)
                    .m_171514_(0, 0).m_171481_(12.0F, -9.0F, -0.44F, 5.5F, 11.5F, 0.88F)
                    .m_171514_(0, 0).m_171481_(2.0F, 1.3F, -0.45F, 3.4F, 8.5F, 0.90F)
                    .m_171514_(0, 0).m_171481_(6.4F, 1.0F, -0.43F, 3.5F, 11.3F, 0.86F)
                    .m_171514_(0, 0).m_171481_(10.8F, 0.8F, -0.40F, 3.2F, 9.3F, 0.80F)
                    .m_171514_(0, 0).m_171481_(15.0F, -5.8F, -0.36F, 3.8F, 7.4F, 0.72F);
        } else {
            builder.m_171514_(0, 0).m_171481_(-5.2F, -4.8F, -0.50F, 5.2F, 7.0F, 1.0F)
                    .m_171514_(0, 0).m_171481_(-9.8F, -8.0F, -0.48F, 5.8F, 10.5F, 0.96F)
                    .m_171514_(0, 0).m_171481_(-14.0F, -10.8F, -0.46F, 6.0F, 13.2F, 0.92F)
                    .m_171514_(0, 0).m_171481_(-17.5F, -9.0F, -0.44F, 5.5F, 11.5F, 0.88F)
                    .m_171514_(0, 0).m_171481_(-5.4F, 1.3F, -0.45F, 3.4F, 8.5F, 0.90F)
                    .m_171514_(0, 0).m_171481_(-9.9F, 1.0F, -0.43F, 3.5F, 11.3F, 0.86F)
                    .m_171514_(0, 0).m_171481_(-14.0F, 0.8F, -0.40F, 3.2F, 9.3F, 0.80F)
                    .m_171514_(0, 0).m_171481_(-18.8F, -5.8F, -0.36F, 3.8F, 7.4F, 0.72F);
        }
        // side flips the pivot x (±2.4) and the y and z rotations. animate replaces those y and z
        // rotations before every draw, so only the 0.08 x rotation lasts.
        parent.m_171599_(name, builder, PartPose.m_171423_(side * 2.4F, 2.8F, 2.55F, 0.08F, side * -0.10F, side * 0.06F));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!shouldRender(player)) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = m_117386_();
        // The copies run on every frame, after the parent model is posed. Each copy overwrites the
        // root part's offset and rotation, while the children keep their offsets relative to it.
        this.wings.m_104315_(model.f_102810_);
        this.tail.m_104315_(model.f_102810_);
        this.shoulders.m_104315_(model.f_102810_);
        this.rightArmIce.m_104315_(model.f_102811_);
        this.leftArmIce.m_104315_(model.f_102812_);
        this.rightFootIce.m_104315_(model.f_102813_);
        this.leftFootIce.m_104315_(model.f_102814_);

        animate(ageInTicks);

        // All seven parts share one translucent buffer. The tint is given as red, green, blue and
        // alpha: the wings and tail (alpha 0.82 and 0.84) are bluer and more see-through than the
        // shoulders and casings (0.86 to 0.88).
        VertexConsumer ice = bufferSource.m_6299_(RenderType.m_110473_(ICE_TEXTURE));
        this.wings.m_104306_(poseStack, ice, packedLight, OverlayTexture.f_118083_, 0.30F, 0.82F, 1.0F, 0.82F);
        this.tail.m_104306_(poseStack, ice, packedLight, OverlayTexture.f_118083_, 0.34F, 0.86F, 1.0F, 0.84F);
        this.shoulders.m_104306_(poseStack, ice, packedLight, OverlayTexture.f_118083_, 0.65F, 0.94F, 1.0F, 0.88F);
        this.rightArmIce.m_104306_(poseStack, ice, packedLight, OverlayTexture.f_118083_, 0.62F, 0.93F, 1.0F, 0.86F);
        this.leftArmIce.m_104306_(poseStack, ice, packedLight, OverlayTexture.f_118083_, 0.62F, 0.93F, 1.0F, 0.86F);
        this.rightFootIce.m_104306_(poseStack, ice, packedLight, OverlayTexture.f_118083_, 0.58F, 0.91F, 1.0F, 0.86F);
        this.leftFootIce.m_104306_(poseStack, ice, packedLight, OverlayTexture.f_118083_, 0.58F, 0.91F, 1.0F, 0.86F);
    }

    /**
     * The wings breathe on a sine of amplitude 0.035 radians with a period of about 114 ticks (2π
     * / 0.055). At an age of about 28.6 the sine peaks, giving the left wing yRot -0.155 and zRot
     * 0.105, with opposite signs on the right wing.
     */
    private void animate(float ageInTicks) {
        float breathe = Mth.m_14031_(ageInTicks * 0.055F) * 0.035F;
        this.leftWing.f_104204_ = -0.12F - breathe;
        this.leftWing.f_104205_ = 0.07F + breathe;
        this.rightWing.f_104204_ = 0.12F + breathe;
        this.rightWing.f_104205_ = -0.07F - breathe;

        // The sway has amplitude 0.18 and a period of about 90 ticks. The middle segment adds 0.70
        // of it and the lower segment 0.90, so at full sway they add 0.126 and 0.162 on top of
        // their parents, curling the tail more toward its end.
        float sway = Mth.m_14031_(ageInTicks * 0.07F) * 0.18F;
        this.tailBase.f_104203_ = 1.02F;
        this.tailBase.f_104204_ = sway;
        this.tailMiddle.f_104203_ = -0.08F;
        this.tailMiddle.f_104204_ = sway * 0.70F;
        this.tailLower.f_104203_ = -0.06F;
        this.tailLower.f_104204_ = sway * 0.90F;
    }

    /**
     * Spectators, invisible players and dead or dying players are excluded. Otherwise the armor
     * shows if the bankai item is in the main hand, in the off hand, or in the sheathed stack held
     * client-side for this UUID. IceBankaiSkinLayer uses the same test.
     */
    private static boolean shouldRender(AbstractClientPlayer player) {
        if (player.m_5833_() || player.m_20145_() || player.m_21224_()) {
            return false;
        }
        return player.m_21205_().m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || player.m_21206_().m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || ClientSheathedZanpakutouData.get(player.m_20148_()).m_150930_(Bleach_mod.HYORINMARU_BANKAI.get());
    }
}
