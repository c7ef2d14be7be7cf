/*
 * Draws extra solid geometry over a player once the player's Hogyoku fusion reaches stage 3: six
 * wings with detail lines, layered eyes on the two lower wings, a torso pierced by three openings
 * with dark rims, and a face mask with marks. createBodyLayer and its static helpers build the
 * mesh, and the constructor looks up the baked parts by the same names. Each render call first
 * copies the player model's body and head poses onto those parts, then sets the wing angles, then
 * draws each group with its own RGB tint. All cubes use texture offset 0,0 on a 16 by 16 texture,
 * so the colour comes from the tint passed to render.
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

public class HogyokuMonsterLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Must be the location the definition from createBodyLayer is registered under, because the
     * constructor looks up every part from here.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Bleach_mod.id("hogyoku_monster"), "main");
    private static final ResourceLocation SOLID_TEXTURE = Bleach_mod.id("textures/entity/vasto_lorde_white.png");
    /**
     * Index order matters: animateWings treats indices 0-2 as the left side and 3-5 as the right,
     * with i % 3 giving level 0 upper, 1 middle and 2 lower, which matches the names built in
     * createBodyLayer.
     */
    private static final String[] WING_NAMES = {
            "left_upper", "left_middle", "left_lower",
            "right_upper", "right_middle", "right_lower"
    };

    private final ModelPart wings;
    private final ModelPart wingDetails;
    private final ModelPart eyeBlack;
    private final ModelPart eyeWhite;
    private final ModelPart eyePupils;
    private final ModelPart torso;
    private final ModelPart holeRims;
    private final ModelPart mask;
    private final ModelPart maskMarks;
    /**
     * Filled in WING_NAMES order, so detailParts[i] belongs to the same wing as wingParts[i].
     */
    private final ModelPart[] wingParts = new ModelPart[6];
    private final ModelPart[] detailParts = new ModelPart[6];

    public HogyokuMonsterLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        // Every name looked up here and in the loop below has to match a name added in
        // createBodyLayer for the part to be found.
        ModelPart root = Minecraft.m_91087_().m_167973_().m_171103_(LAYER_LOCATION);
        this.wings = root.m_171324_("wings");
        this.wingDetails = root.m_171324_("wing_details");
        this.eyeBlack = root.m_171324_("eye_black");
        this.eyeWhite = root.m_171324_("eye_white");
        this.eyePupils = root.m_171324_("eye_pupils");
        this.torso = root.m_171324_("torso");
        this.holeRims = root.m_171324_("hole_rims");
        this.mask = root.m_171324_("mask");
        this.maskMarks = root.m_171324_("mask_marks");
        for (int i = 0; i < WING_NAMES.length; i++) {
            this.wingParts[i] = this.wings.m_171324_(WING_NAMES[i]);
            this.detailParts[i] = this.wingDetails.m_171324_(WING_NAMES[i]);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The wing and detail groups carry no cubes of their own; they only hold the six named
        // children and take the body's pose through copyPoses.
        PartDefinition wings = root.m_171599_("wings", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition details = root.m_171599_("wing_details", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
            // side is +1 for the left set and -1 for the right; the helpers use it to pick
            // mirrored boxes and to place the pivot at x = side * 2.60.
            float side = sideIndex == 0 ? 1.0F : -1.0F;
            String sideName = sideIndex == 0 ? "left_" : "right_";
            addWing(wings, sideName + "upper", side, 0);
            addWing(wings, sideName + "middle", side, 1);
            addWing(wings, sideName + "lower", side, 2);
            addWingDetails(details, sideName + "upper", side, 0);
            addWingDetails(details, sideName + "middle", side, 1);
            addWingDetails(details, sideName + "lower", side, 2);
        }

        // Each eye is three stacked layers, and a larger inset moves a box inward and slightly
        // forward: black spans x 10.00 to 13.10 at z -0.60, white 10.34 to 12.69 at z -0.617, and
        // pupil 10.70 to 11.40 at z -0.635, so each layer sits inside and in front of the one
        // before.
        addWingEyes(root, "eye_black", 0.0F, 3.10F, 1.0F);
        addWingEyes(root, "eye_white", 0.34F, 2.35F, 0.72F);
        addWingEyes(root, "eye_pupils", 0.7F, 0.7F, 0.42F);

        root.m_171599_("torso", createHollowTorso(), PartPose.f_171404_);

        PartDefinition rims = root.m_171599_("hole_rims", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Each rim centre lines up with a torso opening; for example, hip at 8.55 with half height
        // 1.12 frames y 7.43 to 9.67, inside the 7.30 to 9.80 opening, and half width 1.25 equals
        // that opening's half width.
        addHoleRim(rims, "clavicle", 1.95F, 1.25F, 1.12F);
        addHoleRim(rims, "center", 5.10F, 1.25F, 1.12F);
        addHoleRim(rims, "hip", 8.55F, 1.25F, 1.12F);

        // Mask boxes are placed in head space: a front plate from x -4.10 to 4.10 and two side
        // strips.
        root.m_171599_("mask", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.10F, -8.10F, -4.38F, 8.20F, 8.15F, 0.34F)
                .m_171514_(0, 0).m_171481_(-4.12F, -7.50F, -4.00F, 0.30F, 6.80F, 2.20F)
                .m_171514_(0, 0).m_171481_(3.82F, -7.50F, -4.00F, 0.30F, 6.80F, 2.20F), PartPose.f_171404_);
        CubeListBuilder marks = CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.05F, -4.75F, -4.62F, 2.20F, 0.34F, 0.18F)
                .m_171514_(0, 0).m_171481_(0.85F, -4.75F, -4.62F, 2.20F, 0.34F, 0.18F)
                .m_171514_(0, 0).m_171481_(-0.22F, -7.25F, -4.62F, 0.44F, 1.90F, 0.18F);
        // Eight small boxes stepped 0.80 apart form a row from x -3.15 to 2.97 (i = 7 starts at
        // 2.45 and is 0.52 wide), set just in front of the plate at z -4.64.
        for (int i = 0; i < 8; i++) {
            marks.m_171514_(0, 0).m_171481_(-3.15F + i * 0.80F, -1.35F, -4.64F, 0.52F, 0.72F, 0.18F);
        }
        root.m_171599_("mask_marks", marks, PartPose.f_171404_);
        // Because every cube uses texture offset 0,0, the whole model samples the same corner of
        // this 16 by 16 texture.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    private static void addWing(PartDefinition parent, String name, float side, int level) {
        // Per-level heights for the three wing segments and the tip box: upper wings climb to a
        // tip at y -8.20, while lower ones drop to 7.00.
        float y1 = level == 0 ? -4.80F : level == 1 ? -2.20F : 0.20F;
        float y2 = level == 0 ? -6.30F : level == 1 ? -1.20F : 2.20F;
        float y3 = level == 0 ? -7.40F : level == 1 ? 0.00F : 5.00F;
        float tipY = level == 0 ? -8.20F : level == 1 ? -0.20F : 7.00F;
        CubeListBuilder builder = CubeListBuilder.m_171558_();
        if (side > 0.0F) {
            builder.m_171514_(0, 0).m_171481_(0.0F, y1, -0.40F, 6.4F, 6.4F, 0.8F)
                    .m_171514_(0, 0).m_171481_(5.4F, y2, -0.40F, 7.2F, 7.0F, 0.8F)
                    .m_171514_(0, 0).m_171481_(11.5F, y3, -0.40F, 6.7F, 7.2F, 0.8F)
                    .m_171514_(0, 0).m_171481_(17.2F, tipY, -1.05F, 3.0F, 3.4F, 2.1F);
        } else {
            // Each right box mirrors a left one about x = 0. The left segments span 0 to 6.4, 5.4
            // to 12.6, 11.5 to 18.2 and 17.2 to 20.2, and the right ones cover the same ranges
            // negated.
            builder.m_171514_(0, 0).m_171481_(-6.4F, y1, -0.40F, 6.4F, 6.4F, 0.8F)
                    .m_171514_(0, 0).m_171481_(-12.6F, y2, -0.40F, 7.2F, 7.0F, 0.8F)
                    .m_171514_(0, 0).m_171481_(-18.2F, y3, -0.40F, 6.7F, 7.2F, 0.8F)
                    .m_171514_(0, 0).m_171481_(-20.2F, tipY, -1.05F, 3.0F, 3.4F, 2.1F);
        }
        // Uses the same pivot as addWingDetails and addWingEyes, so the pose copies in
        // animateWings and copyLowerEyePose keep the details and eyes lined up with the wing.
        parent.m_171599_(name, builder, PartPose.m_171419_(side * 2.60F, 4.00F, 2.55F));
    }

    private static void addWingDetails(PartDefinition parent, String name, float side, int level) {
        float lineY = level == 0 ? -5.70F : level == 1 ? -0.70F : 3.10F;
        float tipY = level == 0 ? -6.25F : level == 1 ? 1.75F : 8.95F;
        CubeListBuilder builder = CubeListBuilder.m_171558_();
        if (side > 0.0F) {
            // A thin line along the wing from x 1.0 to 17.6, plus four notches near the tip.
            builder.m_171514_(0, 0).m_171481_(1.0F, lineY, -0.55F, 16.6F, 0.35F, 0.20F);
            for (int i = 0; i < 4; i++) {
                builder.m_171514_(0, 0).m_171481_(17.45F + i * 0.58F, tipY, -1.18F, 0.34F, 0.75F, 0.20F);
            }
        } else {
            builder.m_171514_(0, 0).m_171481_(-17.6F, lineY, -0.55F, 16.6F, 0.35F, 0.20F);
            for (int i = 0; i < 4; i++) {
                // Mirrors the left notches: i = 0 gives -19.53 to -19.19 and i = 3 gives -17.79 to
                // -17.45, matching left 19.19 to 19.53 and 17.45 to 17.79.
                builder.m_171514_(0, 0).m_171481_(-19.53F + i * 0.58F, tipY, -1.18F, 0.34F, 0.75F, 0.20F);
            }
        }
        parent.m_171599_(name, builder, PartPose.m_171419_(side * 2.60F, 4.00F, 2.55F));
    }

    private static void addWingEyes(PartDefinition root, String groupName, float inset, float width, float height) {
        PartDefinition group = root.m_171599_(groupName, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Only the lower wings get eyes; the right box starts at -10.0 - inset - width so it ends
        // at -(10.0 + inset), the mirror of the left box.
        group.m_171599_("left_lower", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(10.0F + inset, 6.25F + inset * 0.3F, -0.60F - inset * 0.05F,
                                width, height, 0.22F),
                PartPose.m_171419_(2.60F, 4.00F, 2.55F));
        group.m_171599_("right_lower", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-10.0F - inset - width, 6.25F + inset * 0.3F, -0.60F - inset * 0.05F,
                                width, height, 0.22F),
                PartPose.m_171419_(-2.60F, 4.00F, 2.55F));
    }

    private static CubeListBuilder createHollowTorso() {
        // The torso is built top to bottom as solid slabs (y 0 to 0.82, 3.11 to 3.89, 6.31 to 7.30
        // and 9.80 to 12.00) separated by three openings, each made of a narrow, a wide and a
        // narrow band. Every band starts where the previous one ends, so the column is 12 tall
        // with no gaps other than the openings.
        CubeListBuilder body = CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.00F, 0.00F, -2.20F, 8.00F, 0.82F, 4.40F);
        addOpeningBand(body, 0.82F, 0.42F, 0.62F);
        addOpeningBand(body, 1.24F, 1.45F, 1.25F);
        addOpeningBand(body, 2.69F, 0.42F, 0.62F);
        body.m_171514_(0, 0).m_171481_(-4.00F, 3.11F, -2.20F, 8.00F, 0.78F, 4.40F);
        addOpeningBand(body, 3.89F, 0.42F, 0.62F);
        addOpeningBand(body, 4.31F, 1.58F, 1.25F);
        addOpeningBand(body, 5.89F, 0.42F, 0.62F);
        body.m_171514_(0, 0).m_171481_(-4.00F, 6.31F, -2.20F, 8.00F, 0.99F, 4.40F);
        addOpeningBand(body, 7.30F, 0.42F, 0.62F);
        addOpeningBand(body, 7.72F, 1.66F, 1.25F);
        addOpeningBand(body, 9.38F, 0.42F, 0.62F);
        body.m_171514_(0, 0).m_171481_(-4.00F, 9.80F, -2.20F, 8.00F, 2.20F, 4.40F);
        return body;
    }

    private static void addOpeningBand(CubeListBuilder body, float y, float height, float halfOpening) {
        // Two side blocks leave a gap 2 * halfOpening wide through the full 4.40 depth; for
        // example, halfOpening 1.25 gives a side width of 2.75, with blocks from -4.00 to -1.25
        // and from 1.25 to 4.00.
        float sideWidth = 4.00F - halfOpening;
        body.m_171514_(0, 0).m_171481_(-4.00F, y, -2.20F, sideWidth, height, 4.40F)
                .m_171514_(0, 0).m_171481_(halfOpening, y, -2.20F, sideWidth, height, 4.40F);
    }

    private static void addHoleRim(PartDefinition parent, String name, float centerY, float halfWidth, float halfHeight) {
        float top = centerY - halfHeight;
        CubeListBuilder rim = CubeListBuilder.m_171558_();
        // One frame on each face: z -2.36 gives a 0.12-thick frame from -2.36 to -2.24, just in
        // front of the torso front at -2.20, and z 2.24 places one just behind the back at 2.20.
        for (float z : new float[]{-2.36F, 2.24F}) {
            // Top, bottom, left and right bars, each 0.20 thick, form a halfWidth * 2 by
            // halfHeight * 2 rectangle around centerY.
            rim.m_171514_(0, 0).m_171481_(-halfWidth, top, z, halfWidth * 2.0F, 0.20F, 0.12F)
                    .m_171514_(0, 0).m_171481_(-halfWidth, centerY + halfHeight - 0.20F, z, halfWidth * 2.0F, 0.20F, 0.12F)
                    .m_171514_(0, 0).m_171481_(-halfWidth, top, z, 0.20F, halfHeight * 2.0F, 0.12F)
                    .m_171514_(0, 0).m_171481_(halfWidth - 0.20F, top, z, 0.20F, halfHeight * 2.0F, 0.12F);
        }
        parent.m_171599_(name, rim, PartPose.f_171404_);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                        AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Draws nothing unless the player is Hogyoku-fused at stage 3 or above and the three
        // player checks that follow are all false.
        if (!ClientPlayerRaceData.isHogyokuFused(player.m_20148_())
                || ClientPlayerRaceData.getHogyokuStage(player.m_20148_()) < 3
                || player.m_20145_() || player.m_5833_() || player.m_21224_()) {
            return;
        }
        // copyPoses must run first: it places the groups on the body, and animateWings then sets
        // the child rotations and copies them to the details and eyes.
        copyPoses();
        animateWings(ageInTicks);
        // One buffer serves all nine groups because they share the same texture.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(SOLID_TEXTURE));
        render(wings, poseStack, consumer, packedLight, 0.98F, 0.99F, 1.00F);
        render(wingDetails, poseStack, consumer, packedLight, 0.33F, 0.35F, 0.38F);
        render(eyeBlack, poseStack, consumer, packedLight, 0.015F, 0.012F, 0.020F);
        render(eyeWhite, poseStack, consumer, packedLight, 0.92F, 0.98F, 1.00F);
        render(eyePupils, poseStack, consumer, packedLight, 0.02F, 0.03F, 0.04F);
        render(torso, poseStack, consumer, packedLight, 0.96F, 0.97F, 0.99F);
        render(holeRims, poseStack, consumer, packedLight, 0.03F, 0.025F, 0.04F);
        render(mask, poseStack, consumer, packedLight, 0.015F, 0.012F, 0.020F);
        render(maskMarks, poseStack, consumer, packedLight, 0.90F, 0.94F, 0.96F);
    }

    private void copyPoses() {
        ModelPart body = m_117386_().f_102810_;
        // Every group except mask and maskMarks follows the body pose, and each visible flag is
        // set to true every frame before drawing.
        for (ModelPart part : new ModelPart[]{wings, wingDetails, eyeBlack, eyeWhite, eyePupils, torso, holeRims}) {
            part.m_104315_(body);
            part.f_104207_ = true;
        }
        // The mask parts follow the head instead, so the mask turns with head yaw and pitch.
        ModelPart head = m_117386_().f_102808_;
        mask.m_104315_(head);
        maskMarks.m_104315_(head);
        mask.f_104207_ = true;
        maskMarks.f_104207_ = true;
    }

    private void animateWings(float ageInTicks) {
        // The m_14031_ result is scaled by 0.035; with a result in [-1, 1], the left wing yaw
        // swings between -0.105 and -0.175.
        float flutter = Mth.m_14031_(ageInTicks * 0.085F) * 0.035F;
        for (int i = 0; i < 6; i++) {
            boolean left = i < 3;
            int level = i % 3;
            float side = left ? 1.0F : -1.0F;
            // Roll per level fans the wings out: upper 0.38, middle 0.04 and lower -0.30, negated
            // on the right through side.
            float zBase = level == 0 ? 0.38F : level == 1 ? 0.04F : -0.30F;
            setPose(wingParts[i], side * (-0.14F - flutter), side * zBase);
            // The detail copies the wing's pose, so this line must come after setPose for that
            // wing.
            detailParts[i].m_104315_(wingParts[i]);
        }
        copyLowerEyePose(eyeBlack);
        copyLowerEyePose(eyeWhite);
        copyLowerEyePose(eyePupils);
    }

    // The eyes sit on the lower wings, so they follow those wings' poses.
    private void copyLowerEyePose(ModelPart group) {
        group.m_171324_("left_lower").m_104315_(wingParts[2]);
        group.m_171324_("right_lower").m_104315_(wingParts[5]);
    }

    private static void setPose(ModelPart part, float yRot, float zRot) {
        // A fixed x rotation of 0.03; only the y and z angles change between frames.
        part.f_104203_ = 0.03F;
        part.f_104204_ = yRot;
        part.f_104205_ = zRot;
    }

    private static void render(ModelPart part, PoseStack poseStack, VertexConsumer consumer, int packedLight,
                               float red, float green, float blue) {
        // Alpha is always 1, and the red, green and blue values tint the sampled texture colour.
        part.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, red, green, blue, 1.0F);
    }
}
