/*
 * Draws a white butterfly-wing and chest-hole model over a player at Hogyoku stage 2.
 * createBodyLayer builds a static mesh of five root groups (membranes, veins, hole_rim, hole,
 * hole_lines) out of boxes, with helper methods for the mirrored vein and hole geometry. The
 * constructor pulls the same named parts back out of the baked model, so the child names in both
 * places must match. Each frame the render method checks the player's fusion state and passes the
 * body part to every root group. It then sets wing rotations from ageInTicks and draws each group
 * from one texture with its own colour.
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

public class HogyokuButterflyLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * The constructor looks the baked root up by this location, so it has to be the location
     * createBodyLayer's definition is registered under.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Bleach_mod.id("hogyoku_butterfly"),
            "main"
    );

    /**
     * The only texture this layer binds; the five groups are told apart only by the colour values
     * passed in render.
     */
    private static final ResourceLocation SOLID_TEXTURE = Bleach_mod.id(
            "textures/entity/vasto_lorde_white.png"
    );

    /**
     * Root groups; render draws only these five, and each wing field below is a child of membranes
     * or veins, so it is drawn along with its root.
     */
    private final ModelPart membranes;
    private final ModelPart veins;
    private final ModelPart holeRim;
    private final ModelPart hole;
    private final ModelPart holeLines;
    /**
     * Per-wing children, held so animateWings can turn each membrane and its matching vein wing
     * together.
     */
    private final ModelPart upperLeft;
    private final ModelPart upperRight;
    private final ModelPart lowerLeft;
    private final ModelPart lowerRight;
    private final ModelPart upperLeftVeins;
    private final ModelPart upperRightVeins;
    private final ModelPart lowerLeftVeins;
    private final ModelPart lowerRightVeins;

    public HogyokuButterflyLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
        // Names here must match the strings in createBodyLayer exactly; membranes and veins both
        // use the same four wing names, which is why each wing is looked up under its own group.
        ModelPart root = Minecraft.m_91087_().m_167973_().m_171103_(LAYER_LOCATION);
        this.membranes = root.m_171324_("membranes");
        this.veins = root.m_171324_("veins");
        this.holeRim = root.m_171324_("hole_rim");
        this.hole = root.m_171324_("hole");
        this.holeLines = root.m_171324_("hole_lines");
        this.upperLeft = this.membranes.m_171324_("upper_left");
        this.upperRight = this.membranes.m_171324_("upper_right");
        this.lowerLeft = this.membranes.m_171324_("lower_left");
        this.lowerRight = this.membranes.m_171324_("lower_right");
        this.upperLeftVeins = this.veins.m_171324_("upper_left");
        this.upperRightVeins = this.veins.m_171324_("upper_right");
        this.lowerLeftVeins = this.veins.m_171324_("lower_left");
        this.lowerRightVeins = this.veins.m_171324_("lower_right");
    }

    /**
     * Membrane and vein wings of the same name share pivots, (±2.8, 4.0, 2.35) for the upper pair
     * and (±2.8, 6.0, 2.4) for the lower pair, so the rotations setWingPose copies between them
     * keep each vein lying on its membrane.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition membranes = root.m_171599_(
                "membranes",
                CubeListBuilder.m_171558_(),
                PartPose.f_171404_
        );
        // Upper wings rise from the pivot into negative y and reach out into +x; neighbouring
        // boxes overlap, e.g. the first spans x 0 to 3.2 and the second starts at 2.7, so the
        // stepped outline has no gaps.
        membranes.m_171599_(
                "upper_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(0.0F, -16.0F, -0.35F, 3.2F, 16.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(2.7F, -13.8F, -0.35F, 4.0F, 13.8F, 0.7F)
                        .m_171514_(0, 0).m_171481_(6.2F, -10.8F, -0.35F, 4.6F, 10.6F, 0.7F)
                        .m_171514_(0, 0).m_171481_(10.0F, -7.6F, -0.35F, 2.8F, 7.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(4.6F, -15.2F, -0.35F, 1.8F, 4.2F, 0.7F),
                PartPose.m_171419_(2.8F, 4.0F, 2.35F)
        );
        // Mirror of upper_left: each box's x origin is the negated far edge of its partner, e.g.
        // 2.7 with width 4.0 (2.7 to 6.7) becomes -6.7 (-6.7 to -2.7).
        membranes.m_171599_(
                "upper_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-3.2F, -16.0F, -0.35F, 3.2F, 16.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-6.7F, -13.8F, -0.35F, 4.0F, 13.8F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-10.8F, -10.8F, -0.35F, 4.6F, 10.6F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-12.8F, -7.6F, -0.35F, 2.8F, 7.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-6.4F, -15.2F, -0.35F, 1.8F, 4.2F, 0.7F),
                PartPose.m_171419_(-2.8F, 4.0F, 2.35F)
        );
        // Lower wings hang downward from the pivot; the thin box from y 12 to 25 and the small box
        // at y 24.2 form a tail, and the tail spans z -0.3 to 0.3, inset 0.05 on both faces so its
        // surfaces do not lie in the same planes as the other boxes.
        membranes.m_171599_(
                "lower_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(0.0F, 0.0F, -0.35F, 4.0F, 12.5F, 0.7F)
                        .m_171514_(0, 0).m_171481_(3.3F, 1.8F, -0.35F, 4.8F, 11.2F, 0.7F)
                        .m_171514_(0, 0).m_171481_(7.3F, 4.8F, -0.35F, 3.8F, 8.7F, 0.7F)
                        .m_171514_(0, 0).m_171481_(2.1F, 11.0F, -0.35F, 1.3F, 4.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(7.9F, 12.0F, -0.3F, 0.75F, 13.0F, 0.6F)
                        .m_171514_(0, 0).m_171481_(8.0F, 24.2F, -0.35F, 1.35F, 2.0F, 0.7F),
                PartPose.m_171419_(2.8F, 6.0F, 2.4F)
        );
        // Mirrored from lower_left the same way as upper_right, e.g. the tail at x 7.9 with width
        // 0.75 becomes -8.65.
        membranes.m_171599_(
                "lower_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4.0F, 0.0F, -0.35F, 4.0F, 12.5F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-8.1F, 1.8F, -0.35F, 4.8F, 11.2F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-11.1F, 4.8F, -0.35F, 3.8F, 8.7F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-3.4F, 11.0F, -0.35F, 1.3F, 4.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-8.65F, 12.0F, -0.3F, 0.75F, 13.0F, 0.6F)
                        .m_171514_(0, 0).m_171481_(-9.35F, 24.2F, -0.35F, 1.35F, 2.0F, 0.7F),
                PartPose.m_171419_(-2.8F, 6.0F, 2.4F)
        );

        // The veins group holds no boxes itself; the helpers add one wing per membrane wing under
        // the same names, and the boolean puts it on the negative-x side.
        PartDefinition veins = root.m_171599_(
                "veins",
                CubeListBuilder.m_171558_(),
                PartPose.f_171404_
        );
        addUpperVeins(veins, "upper_left", false);
        addUpperVeins(veins, "upper_right", true);
        addLowerVeins(veins, "lower_left", false);
        addLowerVeins(veins, "lower_right", true);

        // The rim is slightly larger and sits just outside the dark hole
        PartDefinition holeRim = root.m_171599_("hole_rim", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // With e 0.22 each rim quadrant grows only on its outer sides, and at z -2.35 the rim box
        // begins exactly where the hole box (from -2.48, depth 0.13) ends, so their front faces
        // are 0.13 apart.
        addHoleQuadrants(holeRim, -2.35F, 0.22F);

        PartDefinition hole = root.m_171599_("hole", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // With e 0 the quadrants are bare: the left ones span x -1.72 to -0.24 and the right ones
        // 0.24 to 1.72; the upper ones span y 1.72 to 3.30 and the lower ones 3.92 to 5.50. This
        // leaves a cross-shaped gap at the centre.
        addHoleQuadrants(hole, -2.48F, 0.0F);

        // The first six boxes are on the front and the last six repeat them on the back. The
        // vertical bar (x -0.14 to 0.14) and the horizontal bar (y 3.47 to 3.75) lie inside the
        // gaps between the hole quadrants, and the four short bars at y 2.05 and 5.0 fall within
        // the quadrants. On the front the bars start at z -2.56, 0.08 farther out than the hole's
        // face.
        root.m_171599_(
                "hole_lines",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.14F, 1.45F, -2.56F, 0.28F, 4.35F, 0.12F)
                        .m_171514_(0, 0).m_171481_(-1.95F, 3.47F, -2.56F, 3.9F, 0.28F, 0.12F)
                        .m_171514_(0, 0).m_171481_(-1.55F, 2.05F, -2.57F, 1.25F, 0.2F, 0.12F)
                        .m_171514_(0, 0).m_171481_(0.3F, 2.05F, -2.57F, 1.25F, 0.2F, 0.12F)
                        .m_171514_(0, 0).m_171481_(-1.55F, 5.0F, -2.57F, 1.25F, 0.2F, 0.12F)
                        .m_171514_(0, 0).m_171481_(0.3F, 5.0F, -2.57F, 1.25F, 0.2F, 0.12F)
                        .m_171514_(0, 0).m_171481_(-0.14F, 1.45F, 2.56F, 0.28F, 4.35F, 0.12F)
                        .m_171514_(0, 0).m_171481_(-1.95F, 3.47F, 2.56F, 3.9F, 0.28F, 0.12F)
                        .m_171514_(0, 0).m_171481_(-1.55F, 2.05F, 2.57F, 1.25F, 0.2F, 0.12F)
                        .m_171514_(0, 0).m_171481_(0.3F, 2.05F, 2.57F, 1.25F, 0.2F, 0.12F)
                        .m_171514_(0, 0).m_171481_(-1.55F, 5.0F, 2.57F, 1.25F, 0.2F, 0.12F)
                        .m_171514_(0, 0).m_171481_(0.3F, 5.0F, 2.57F, 1.25F, 0.2F, 0.12F),
                PartPose.f_171404_
        );

        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    /**
     * Builds one vein wing: a main rib straight up from the pivot with three fan ribs as its
     * children. The fans are turned about z by growing angles (0.34, 0.67, 0.98) and made shorter
     * (12, 10, 8). side is +1 or -1 and flips both the pivot x and the sign of every fan angle.
     */
    private static void addUpperVeins(PartDefinition parent, String name, boolean mirrored) {
        float side = mirrored ? -1.0F : 1.0F;
        // When mirrored, the box origin moves left by its own width (0.42), so the rib runs from
        // the pivot into -x instead of +x, the same mirroring the membranes use.
        PartDefinition wing = parent.m_171599_(
                name,
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(side < 0.0F ? -0.42F : 0.0F, -15.3F, -0.48F, 0.42F, 15.0F, 0.18F),
                PartPose.m_171419_(side * 2.8F, 4.0F, 2.35F)
        );
        // Each fan starts a little farther forward than the main rib at -0.48 (-0.49, -0.50,
        // -0.51), so ribs that overlap near the pivot never share a face plane.
        wing.m_171599_(
                "fan_one",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(side < 0.0F ? -0.36F : 0.0F, -11.8F, -0.49F, 0.36F, 12.0F, 0.18F),
                PartPose.m_171430_(0.0F, 0.0F, side * 0.34F)
        );
        wing.m_171599_(
                "fan_two",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(side < 0.0F ? -0.36F : 0.0F, -9.6F, -0.50F, 0.36F, 10.0F, 0.18F),
                PartPose.m_171430_(0.0F, 0.0F, side * 0.67F)
        );
        wing.m_171599_(
                "fan_three",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(side < 0.0F ? -0.32F : 0.0F, -7.2F, -0.51F, 0.32F, 8.0F, 0.18F),
                PartPose.m_171430_(0.0F, 0.0F, side * 0.98F)
        );
    }

    /**
     * Same pattern as addUpperVeins, but the ribs hang downward from the pivot. There are only two
     * fans, turned by side times -0.36 and -0.70, so on the left wing they turn the opposite way
     * to the upper fans.
     */
    private static void addLowerVeins(PartDefinition parent, String name, boolean mirrored) {
        float side = mirrored ? -1.0F : 1.0F;
        PartDefinition wing = parent.m_171599_(
                name,
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(side < 0.0F ? -0.4F : 0.0F, 0.2F, -0.49F, 0.4F, 12.0F, 0.18F),
                PartPose.m_171419_(side * 2.8F, 6.0F, 2.4F)
        );
        wing.m_171599_(
                "fan_one",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(side < 0.0F ? -0.34F : 0.0F, 0.0F, -0.50F, 0.34F, 11.5F, 0.18F),
                PartPose.m_171430_(0.0F, 0.0F, side * -0.36F)
        );
        wing.m_171599_(
                "fan_two",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(side < 0.0F ? -0.34F : 0.0F, 0.0F, -0.51F, 0.34F, 10.5F, 0.18F),
                PartPose.m_171430_(0.0F, 0.0F, side * -0.70F)
        );
    }

    // Adds the four quadrants of the chest hole, once on the front and once mirrored on the back
    private static void addHoleQuadrants(PartDefinition parent, float z, float expansion) {
        // e moves only the outer edges. For left quadrants the x origin drops by e while the width
        // grows by e, so the inner edge stays at -0.24; right quadrants keep x 0.24 and grow
        // outward. Upper quadrants keep their lower edge at 3.30 and lower ones keep their top at
        // 3.92. With e 0.22, upper_left spans x -1.94 to -0.24 and y 1.50 to 3.30.
        float e = expansion;
        // The back copy reuses the same positive depth, so for z -2.48 the front box spans -2.48
        // to -2.35 while the back box spans 2.48 to 2.61.
        float backZ = -z;
        parent.m_171599_(
                "upper_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-1.72F - e, 1.72F - e, z, 1.48F + e, 1.58F + e, 0.13F)
                        .m_171514_(0, 0).m_171481_(-1.72F - e, 1.72F - e, backZ, 1.48F + e, 1.58F + e, 0.13F),
                PartPose.f_171404_
        );
        parent.m_171599_(
                "upper_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(0.24F, 1.72F - e, z, 1.48F + e, 1.58F + e, 0.13F)
                        .m_171514_(0, 0).m_171481_(0.24F, 1.72F - e, backZ, 1.48F + e, 1.58F + e, 0.13F),
                PartPose.f_171404_
        );
        parent.m_171599_(
                "lower_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-1.72F - e, 3.92F, z, 1.48F + e, 1.58F + e, 0.13F)
                        .m_171514_(0, 0).m_171481_(-1.72F - e, 3.92F, backZ, 1.48F + e, 1.58F + e, 0.13F),
                PartPose.f_171404_
        );
        parent.m_171599_(
                "lower_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(0.24F, 3.92F, z, 1.48F + e, 1.58F + e, 0.13F)
                        .m_171514_(0, 0).m_171481_(0.24F, 3.92F, backZ, 1.48F + e, 1.58F + e, 0.13F),
                PartPose.f_171404_
        );
    }

    /**
     * Drawing happens only for a fused player whose stage is exactly 2, and only when none of the
     * three player-state checks is true; at stage 3 and above this layer draws nothing.
     */
    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // The wings are only shown at the second fusion stage
        if (!ClientPlayerRaceData.isHogyokuFused(player.m_20148_())
                || ClientPlayerRaceData.getHogyokuStage(player.m_20148_()) != 2
                || player.m_20145_()
                || player.m_5833_()
                || player.m_21224_()) {
            return;
        }

        // The root groups take the body part's state first so the whole assembly follows the
        // torso; animateWings then sets the child rotations, which sit beneath those roots.
        copyBodyPose();
        animateWings(ageInTicks);

        // One buffer serves all five groups because they share SOLID_TEXTURE.
        VertexConsumer white = buffer.m_6299_(RenderType.m_110458_(SOLID_TEXTURE));

        // Only the trailing colour values change between calls: membranes near white, veins dark
        // grey, rim mid grey, hole almost black, lines light grey, all at full alpha.
        membranes.m_104306_(poseStack, white, packedLight, OverlayTexture.f_118083_, 0.98F, 0.99F, 1.0F, 1.0F);
        veins.m_104306_(poseStack, white, packedLight, OverlayTexture.f_118083_, 0.34F, 0.36F, 0.39F, 1.0F);
        holeRim.m_104306_(poseStack, white, packedLight, OverlayTexture.f_118083_, 0.55F, 0.57F, 0.60F, 1.0F);
        hole.m_104306_(poseStack, white, packedLight, OverlayTexture.f_118083_, 0.025F, 0.020F, 0.035F, 1.0F);
        holeLines.m_104306_(poseStack, white, packedLight, OverlayTexture.f_118083_, 0.72F, 0.74F, 0.76F, 1.0F);
    }

    private void copyBodyPose() {
        ModelPart body = this.m_117386_().f_102810_;
        membranes.m_104315_(body);
        veins.m_104315_(body);
        holeRim.m_104315_(body);
        hole.m_104315_(body);
        holeLines.m_104315_(body);
    }

    /**
     * flutter scales the Mth result by 0.045 and is added to fixed base angles. Each right wing
     * gets exactly the negated values of its left partner, so the pair stays symmetric. For
     * flutter 0.045, upper_left gets yRot -0.225 and zRot 0.265, and upper_right gets 0.225 and
     * -0.265. The lower wings move less: lower_left gets -0.147 and -0.1575.
     */
    private void animateWings(float ageInTicks) {
        float flutter = Mth.m_14031_(ageInTicks * 0.10F) * 0.045F;
        setWingPose(upperLeft, upperLeftVeins, -0.18F - flutter, 0.22F + flutter);
        setWingPose(upperRight, upperRightVeins, 0.18F + flutter, -0.22F - flutter);
        setWingPose(lowerLeft, lowerLeftVeins, -0.12F - flutter * 0.6F, -0.18F + flutter * 0.5F);
        setWingPose(lowerRight, lowerRightVeins, 0.12F + flutter * 0.6F, 0.18F - flutter * 0.5F);
    }

    /**
     * Sets a fixed x tilt of 0.04 plus the given y and z on the membrane, then copies all three to
     * the vein wing. A vein therefore always ends at its membrane's angles, which works only
     * because the membrane is set before it is read.
     */
    private static void setWingPose(ModelPart membrane, ModelPart vein, float yRot, float zRot) {
        membrane.f_104203_ = 0.04F;
        membrane.f_104204_ = yRot;
        membrane.f_104205_ = zRot;
        vein.f_104203_ = membrane.f_104203_;
        vein.f_104204_ = membrane.f_104204_;
        vein.f_104205_ = membrane.f_104205_;
    }
}
