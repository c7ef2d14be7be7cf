/*
 * Builds, animates and draws a humanoid entity model with five extra overlay parts for the mask
 * marks, teeth, eyes, horns and chest-hole frame. createBodyLayer adds the parts under fixed
 * string names, and the constructor reads the same eleven names back from the root it receives, so
 * a name must be changed in both places together. m_6973_ poses the head, body and limbs on each
 * call, then passes head to m_104315_ on the four face overlays and body to m_104315_ on the chest
 * frame, and it repeats those calls after the attack adjustments. renderParts draws the six base
 * parts and the teeth with one texture, then the chest frame and mask marks, then the horns, then
 * the eyes, each group with its own texture; m_7695_ on its own draws only the six base parts.
 */
package com.landavex.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class VastoLordeModel<T extends LivingEntity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("bleach_mod", "vasto_lorde"), "main");

    /**
     * Each of the four textures below gets its own vertex consumer in renderParts, and that method
     * alone decides which parts show which texture.
     */
    private static final ResourceLocation WHITE_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/vasto_lorde_white.png");
    private static final ResourceLocation BLACK_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/vasto_lorde_black.png");
    private static final ResourceLocation HORN_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/vasto_lorde_horn.png");
    private static final ResourceLocation EYE_TEXTURE =
            new ResourceLocation("bleach_mod", "textures/entity/vasto_lorde_eye.png");

    /**
     * The six base parts, which are the only ones m_7695_ draws.
     */
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    /**
     * The five overlay parts have no animation of their own; m_6973_ makes them follow head or
     * body through m_104315_, and only renderParts draws them.
     */
    private final ModelPart chestHole;
    private final ModelPart maskMarks;
    private final ModelPart teeth;
    private final ModelPart horns;
    private final ModelPart eyes;

    /**
     * Each name must be a child that createBodyLayer adds to root. right_horn and left_horn are
     * not fetched because they are children of horns and move with it.
     */
    public VastoLordeModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
        this.chestHole = root.m_171324_("chest_hole");
        this.maskMarks = root.m_171324_("mask_marks");
        this.teeth = root.m_171324_("teeth");
        this.horns = root.m_171324_("horns");
        this.eyes = root.m_171324_("eyes");
    }

    /**
     * Every part uses a zero pose except the arms, at x ±5 and y 2, and the legs, at x ±2 and y
     * 12. The right arm's cube starts at -3 and the left arm's at -1, so with the ±5 pivots they
     * cover -8 to -4 and 4 to 8, a mirror image.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Read as a corner and then a size, the four cubes leave a gap: the top block covers y 0
        // to 3, the bottom block y 7 to 12, and the side blocks x -4 to -2 and 2 to 4 over y 3 to
        // 7. That leaves x -2 to 2 open between y 3 and 7.
        root.m_171599_("body", CubeListBuilder.m_171558_()
                        // Shoulder and torso blocks.
                        .m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(16, 16).m_171488_(-4.0F, 7.0F, -2.0F, 8.0F, 5.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(16, 16).m_171488_(-4.0F, 3.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(16, 16).m_171488_(2.0F, 3.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16)
                        .m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));

        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16)
                        .m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));

        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-2.0F, 12.0F, 0.0F));

        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(2.0F, 12.0F, 0.0F));

        // The frame surrounds the opening left in body. The bars span x -2.35 to 2.35, the top bar
        // ends at y 3.2 where the side bars begin, and the side bars end at 6.8 where the bottom
        // bar starts. The back set repeats the front set with z 1.53 in place of -2.08; 1.53 plus
        // 0.55 is 2.08, so the two sets mirror each other about z 0.
        root.m_171599_("chest_hole", CubeListBuilder.m_171558_()
                        // Hole border frames on the front and back of the torso.
                        .m_171514_(0, 0).m_171488_(-2.35F, 2.75F, -2.08F, 4.7F, 0.45F, 0.55F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-2.35F, 6.80F, -2.08F, 4.7F, 0.45F, 0.55F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-2.35F, 3.20F, -2.08F, 0.45F, 3.60F, 0.55F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(1.90F, 3.20F, -2.08F, 0.45F, 3.60F, 0.55F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-2.35F, 2.75F, 1.53F, 4.7F, 0.45F, 0.55F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-2.35F, 6.80F, 1.53F, 4.7F, 0.45F, 0.55F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-2.35F, 3.20F, 1.53F, 0.45F, 3.60F, 0.55F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(1.90F, 3.20F, 1.53F, 0.45F, 3.60F, 0.55F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Both strips start just ahead of the head's front at -4, at z -4.08 and -4.11, and the
        // teeth below start further out again at -4.32 and -4.34, so each layer sits in front of
        // the one it covers.
        root.m_171599_("mask_marks", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3.20F, -3.00F, -4.08F, 6.40F, 2.20F, 1.00F, new CubeDeformation(0.0F))
                        .m_171514_(0, 4).m_171488_(-3.15F, -0.95F, -4.11F, 6.30F, 1.45F, 1.00F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The upper row of five steps 1.2 in x from -2.95. The lower row starts 0.6 over, at
        // -2.35, so it falls between the upper teeth, and its last tooth is only 0.45 wide, so it
        // ends at 2.9 instead of 3.2.
        root.m_171599_("teeth", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-2.95F, -0.88F, -4.32F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-1.75F, -0.88F, -4.32F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-0.55F, -0.88F, -4.32F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(0.65F, -0.88F, -4.32F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(1.85F, -0.88F, -4.32F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-2.35F, -0.08F, -4.34F, 0.75F, 0.75F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-1.15F, -0.08F, -4.34F, 0.75F, 0.75F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(0.05F, -0.08F, -4.34F, 0.75F, 0.75F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(1.25F, -0.08F, -4.34F, 0.75F, 0.75F, 0.45F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(2.45F, -0.08F, -4.34F, 0.45F, 0.75F, 0.45F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The two eyes mirror each other about x 0, at -3 to -1 and 1 to 3.
        root.m_171599_("eyes", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3.0F, -4.3F, -4.1F, 2.0F, 0.8F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(1.0F, -4.3F, -4.1F, 2.0F, 0.8F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // horns is an empty group whose two children carry all the cubes. m_6973_ poses only this
        // group, so both horns follow the head without needing fields of their own.
        PartDefinition horns = root.m_171599_("horns", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The right horn mirrors the left horn: -6.4 plus 2.7 ends at -3.7, where the left horn's
        // first cube begins. The poses turn the two horns by -0.22 and 0.22, the same amount in
        // opposite directions.
        horns.m_171599_("right_horn", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-6.4F, -6.7F, -2.0F, 2.7F, 2.7F, 2.7F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-8.4F, -8.3F, -2.0F, 2.7F, 3.7F, 2.7F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-10.0F, -11.0F, -2.0F, 2.5F, 4.0F, 2.5F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-10.0F, -12.7F, -2.0F, 5.4F, 2.2F, 2.2F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(-5.4F, -13.4F, -2.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.05F, -0.22F, 0.0F));

        horns.m_171599_("left_horn", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(3.7F, -6.7F, -2.0F, 2.7F, 2.7F, 2.7F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(5.7F, -8.3F, -2.0F, 2.7F, 3.7F, 2.7F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(7.5F, -11.0F, -2.0F, 2.5F, 4.0F, 2.5F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(4.6F, -12.7F, -2.0F, 5.4F, 2.2F, 2.2F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(3.4F, -13.4F, -2.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.05F, 0.22F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Each call rewrites all three f_ rotation fields of the six base parts, so nothing left over
     * from the previous call survives. The attack branch then overwrites some of those values.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Head follows the look direction; mask parts copy its pose.
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        // headPitch is in degrees, like netHeadYaw: 30 becomes 30 × π / 180 ≈ 0.524.
        this.head.f_104203_ = headPitch * ((float) Math.PI / 180F);
        this.head.f_104205_ = 0.0F;
        // These calls must come after head is set above, or the overlays would take the previous
        // call's head pose.
        this.maskMarks.m_104315_(this.head);
        this.teeth.m_104315_(this.head);
        this.eyes.m_104315_(this.head);
        this.horns.m_104315_(this.head);

        // body is reset to zero on each call so the lean added during an attack goes away once the
        // attack ends.
        this.body.f_104203_ = 0.0F;
        this.body.f_104204_ = 0.0F;
        this.body.f_104205_ = 0.0F;
        this.chestHole.m_104315_(this.body);

        // Clamping caps the swing: a limbSwingAmount of 1.7 gives a walk of 1.0, so the factor
        // 1.25 × walk never goes above 1.25.
        float walk = Math.min(limbSwingAmount, 1.0F);
        // Adding π shifts the right arm and left leg half a cycle from the left arm and right leg,
        // so diagonal limbs move together.
        this.rightArm.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.25F * walk;
        this.leftArm.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.25F * walk;
        this.rightLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.25F * walk;
        this.leftLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.25F * walk;

        // Reset limb yaw and roll each frame.
        this.rightArm.f_104204_ = 0.0F;
        this.leftArm.f_104204_ = 0.0F;
        this.rightLeg.f_104204_ = 0.0F;
        this.leftLeg.f_104204_ = 0.0F;
        this.rightArm.f_104205_ = 0.0F;
        this.leftArm.f_104205_ = 0.0F;
        this.rightLeg.f_104205_ = 0.0F;
        this.leftLeg.f_104205_ = 0.0F;

        // ageInTicks minus f_19797_ is clamped to the range 0 to 1 before it is passed to
        // m_21324_. A result of exactly 0 skips the whole branch and keeps the walk pose.
        float attack = entity.m_21324_(Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
        if (attack > 0.0F) {
            // attackCurve is the single scale factor for every adjustment below.
            float attackCurve = Mth.m_14031_(Mth.m_14116_(attack) * (float) Math.PI);

            // Overhead arm swing while attacking.
            float swingAngle = -1.55F * attackCurve;
            // At an attackCurve of 1, the right arm gets -1.55 - 0.15 = -1.70 and the left arm
            // -1.25 - 0.1 = -1.35. These values replace the walk values rather than adding to
            // them.
            this.rightArm.f_104203_ = swingAngle - 0.15F;
            this.leftArm.f_104203_ = -1.25F * attackCurve - 0.1F;

            // The arms get f_104204_ and f_104205_ values of equal size and opposite sign, 0.18
            // and 0.12 times attackCurve, so the two sides stay mirrored.
            this.rightArm.f_104204_ = -0.18F * attackCurve;
            this.leftArm.f_104204_ = 0.18F * attackCurve;
            this.rightArm.f_104205_ = -0.12F * attackCurve;
            this.leftArm.f_104205_ = 0.12F * attackCurve;

            // body changes here after chestHole was already synced above, so chestHole is synced
            // again on the next line; without that, the frame would keep the pose without the
            // lean.
            this.body.f_104203_ = 0.12F * attackCurve;
            this.chestHole.m_104315_(this.body);
            // This subtracts from the look-driven value instead of replacing it, so the look
            // direction still applies during an attack: with a headPitch of 0 and an attackCurve
            // of 1, the result is -0.08.
            this.head.f_104203_ -= 0.08F * attackCurve;
            // The four head overlays are synced again because head changed on the line above.
            this.maskMarks.m_104315_(this.head);
            this.teeth.m_104315_(this.head);
            this.eyes.m_104315_(this.head);
            this.horns.m_104315_(this.head);
        }
    }

    /**
     * Draws only the six base parts, with whatever consumer, overlay and color the caller passes
     * in.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertices, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        this.head.m_104306_(poseStack, vertices, packedLight, packedOverlay, r, g, b, a);
        this.body.m_104306_(poseStack, vertices, packedLight, packedOverlay, r, g, b, a);
        this.rightArm.m_104306_(poseStack, vertices, packedLight, packedOverlay, r, g, b, a);
        this.leftArm.m_104306_(poseStack, vertices, packedLight, packedOverlay, r, g, b, a);
        this.rightLeg.m_104306_(poseStack, vertices, packedLight, packedOverlay, r, g, b, a);
        this.leftLeg.m_104306_(poseStack, vertices, packedLight, packedOverlay, r, g, b, a);
    }

    /**
     * Each texture gets its own consumer from buffer, and every part here is drawn with the same
     * packedLight, the same overlay value, and 1.0 for all four color and alpha values. The teeth
     * share the white consumer with the base parts.
     */
    public void renderParts(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        VertexConsumer whiteConsumer = buffer.m_6299_(RenderType.m_110458_(WHITE_TEXTURE));
        this.m_7695_(poseStack, whiteConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.teeth.m_104306_(poseStack, whiteConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        // chestHole and maskMarks share the black texture.
        VertexConsumer blackConsumer = buffer.m_6299_(RenderType.m_110458_(BLACK_TEXTURE));
        this.chestHole.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.maskMarks.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        VertexConsumer hornConsumer = buffer.m_6299_(RenderType.m_110458_(HORN_TEXTURE));
        this.horns.m_104306_(poseStack, hornConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        VertexConsumer eyeConsumer = buffer.m_6299_(RenderType.m_110458_(EYE_TEXTURE));
        this.eyes.m_104306_(poseStack, eyeConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
