/*
 * Builds and animates a layered humanoid model whose six main limbs are drawn with one texture and
 * whose overlay parts (mask marks, teeth, horns, hair, fur, eyes, body marks, sleeve and leg
 * coverings) are drawn with four others. createBodyLayer defines the geometry, and the constructor
 * looks each named part up from the baked root, so the two name lists must match. The pose comes
 * either from m_6973_ or from copyPoseFrom. Both first set the six main parts and then sync each
 * overlay to the main part it belongs to, so overlays must be synced after their parent moves.
 * renderParts and renderHeadParts then draw the parts in texture groups, each group through its
 * own VertexConsumer.
 */
package com.landavex.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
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

/**
 * Generic over the living entity type only so it can be used as an EntityModel. The attack branch
 * in m_6973_ reads values from the entity itself.
 */
public class IchigoVastoLordeModel<T extends LivingEntity> extends EntityModel<T> {
    /**
     * Layer key; it must be registered together with createBodyLayer so the constructor receives a
     * root that has every part name used below.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("bleach_mod", "ichigo_vasto_lorde"), "main");

    /**
     * Five textures, one per colour group. renderParts and renderHeadParts pick a part's texture
     * only by which of these consumers they pass it to.
     */
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("bleach_mod",
            "textures/entity/vasto_lorde_white.png");
    private static final ResourceLocation BLACK_TEXTURE = new ResourceLocation("bleach_mod",
            "textures/entity/vasto_lorde_black.png");
    private static final ResourceLocation ORANGE_TEXTURE = new ResourceLocation("bleach_mod",
            "textures/entity/ichigo_vasto_lorde_hair.png");
    private static final ResourceLocation RED_TEXTURE = new ResourceLocation("bleach_mod",
            "textures/entity/ichigo_vasto_lorde_red.png");
    private static final ResourceLocation EYE_TEXTURE = new ResourceLocation("bleach_mod",
            "textures/entity/vasto_lorde_eye.png");

    /**
     * Main parts, positioned like a player model; copyPoseFrom maps them one to one onto the
     * player model's parts.
     */
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Overlay parts, each kept aligned to one main part by syncing rather than by being its child:
     * head for mask marks, teeth, eyes, horns and hair; body for chest hole, fur and black marks;
     * right arm for the sleeve; each leg for its covering.
     */
    private final ModelPart chestHole;
    private final ModelPart maskMarks;
    private final ModelPart teeth;
    private final ModelPart horns;
    private final ModelPart hair;
    private final ModelPart redFur;
    private final ModelPart eyes;
    private final ModelPart blackMarks;
    private final ModelPart tornSleeve;
    private final ModelPart rightHakama;
    private final ModelPart leftHakama;

    /**
     * Each name must exist in the root built from createBodyLayer. A part missing from the
     * definition fails here, not at render time.
     */
    public IchigoVastoLordeModel(ModelPart root) {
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
        this.hair = root.m_171324_("hair");
        this.redFur = root.m_171324_("red_fur");
        this.eyes = root.m_171324_("eyes");
        this.blackMarks = root.m_171324_("black_marks");
        this.tornSleeve = root.m_171324_("torn_sleeve");
        this.rightHakama = root.m_171324_("right_hakama");
        this.leftHakama = root.m_171324_("left_hakama");
    }

    /**
     * All parts are added directly under the root, except the two horn halves, which hang under
     * "horns". Sibling parts therefore only move together when m_6973_ or copyPoseFrom syncs them.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Main cubes get a 0.03 deformation; the overlays sit just outside it, e.g. the head face
        // is at z -4.03 and the mask marks at -4.12.
        root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.03F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Read as origin then size, the four boxes cover y 0..3 and 7..12 across the full width,
        // plus side columns at x -4..-2 and 2..4 for y 3..7. That leaves x -2..2, y 3..7 open in
        // the torso.
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 3.0F, 4.0F, new CubeDeformation(0.03F))
                .m_171514_(16, 16).m_171488_(-4.0F, 7.0F, -2.0F, 8.0F, 5.0F, 4.0F, new CubeDeformation(0.03F))
                .m_171514_(16, 16).m_171488_(-4.0F, 3.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.03F))
                .m_171514_(16, 16).m_171488_(2.0F, 3.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.03F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The arm boxes are offset so each reaches outward from its pivot: right spans x -3..1
        // around pivot -5, left spans -1..3 around pivot 5.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.03F)),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));

        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.03F)),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));

        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.03F)),
                PartPose.m_171419_(-2.0F, 12.0F, 0.0F));

        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.03F)),
                PartPose.m_171419_(2.0F, 12.0F, 0.0F));

        // Built with an empty cube list, so this part only carries a pose that gets synced and
        // rendered.
        root.m_171599_("chest_hole", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // Three thin strips at depths -4.12, -4.13 and -4.14, so where they cross no two front
        // faces share a plane.
        root.m_171599_("mask_marks", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-1.0F, -8.25F, -4.12F, 2.0F, 8.2F, 0.55F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-3.35F, -3.05F, -4.13F, 6.7F, 2.35F, 0.55F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-3.2F, -1.0F, -4.14F, 6.4F, 1.55F, 0.55F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Upper row: five teeth 0.75 wide at x -2.9, -1.7, -0.5, 0.7, 1.9 (step 1.2). Lower row
        // starts 0.6 further right, at -2.3, so it alternates with the upper row. Its last tooth
        // is narrowed to 0.45 so it ends at 2.95, inside the head's ±4.
        root.m_171599_("teeth", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-2.9F, -0.92F, -4.36F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-1.7F, -0.92F, -4.36F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-0.5F, -0.92F, -4.36F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(0.7F, -0.92F, -4.36F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(1.9F, -0.92F, -4.36F, 0.75F, 0.95F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-2.3F, -0.10F, -4.38F, 0.75F, 0.75F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-1.1F, -0.10F, -4.38F, 0.75F, 0.75F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(0.1F, -0.10F, -4.38F, 0.75F, 0.75F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(1.3F, -0.10F, -4.38F, 0.75F, 0.75F, 0.45F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(2.5F, -0.10F, -4.38F, 0.45F, 0.75F, 0.45F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Two eye bars mirrored about x = 0: one spans -3..-1 and the other 1..3, at the same
        // height and depth.
        root.m_171599_("eyes", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-3.0F, -4.45F, -4.2F, 2.0F, 0.85F, 0.7F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(1.0F, -4.45F, -4.2F, 2.0F, 0.85F, 0.7F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The empty parent lets one sync of "horns" move both halves; the children keep their own
        // rotations on top of it.
        PartDefinition horns = root.m_171599_("horns", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // Mirrors left_horn, e.g. the first right cube spans x -5.2..-3.0 and the first left cube
        // 3.0..5.2. The third pose value, -0.18 here and 0.18 on the left, is likewise mirrored.
        horns.m_171599_("right_horn", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-5.2F, -6.9F, -2.0F, 2.2F, 2.2F, 2.2F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-6.5F, -8.4F, -2.0F, 2.1F, 2.6F, 2.1F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-7.7F, -10.5F, -2.0F, 1.9F, 2.9F, 1.9F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-7.7F, -12.0F, -2.0F, 3.4F, 1.7F, 1.7F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-4.8F, -12.5F, -2.0F, 1.5F, 1.5F, 1.5F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.03F, -0.18F, 0.0F));
        horns.m_171599_("left_horn", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(3.0F, -6.9F, -2.0F, 2.2F, 2.2F, 2.2F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(4.4F, -8.4F, -2.0F, 2.1F, 2.6F, 2.1F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(5.8F, -10.5F, -2.0F, 1.9F, 2.9F, 1.9F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(4.3F, -12.0F, -2.0F, 3.4F, 1.7F, 1.7F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(3.3F, -12.5F, -2.0F, 1.5F, 1.5F, 1.5F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.03F, 0.18F, 0.0F));

        // Five strands starting at z 4 or 3.8, behind the head's back face. The 0.18 in this pose
        // is the same value m_6973_ and copyPoseFrom add back after syncing hair to head.
        root.m_171599_("hair", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-2.0F, -7.3F, 4.0F, 4.0F, 16.0F, 1.2F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-5.0F, -5.7F, 4.0F, 3.0F, 15.0F, 1.1F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(2.0F, -5.7F, 4.0F, 3.0F, 15.0F, 1.1F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-7.0F, -3.3F, 3.8F, 2.0F, 13.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(5.0F, -3.3F, 3.8F, 2.0F, 13.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.18F, 0.0F, 0.0F));

        // One wide strip across the shoulders plus two side pieces mirrored about x = 0
        // (-5.2..-2.8 and 2.8..5.2).
        root.m_171599_("red_fur", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-4.8F, -1.2F, -2.7F, 9.6F, 2.2F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-5.2F, -0.3F, -1.8F, 2.4F, 3.3F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(2.8F, -0.3F, -1.8F, 2.4F, 3.3F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Black markings on the body
        root.m_171599_("black_marks", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-4.1F, 0.2F, -2.15F, 8.2F, 1.0F, 0.55F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-4.0F, 1.1F, -2.16F, 1.4F, 5.0F, 0.55F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(2.6F, 1.1F, -2.16F, 1.4F, 5.0F, 0.55F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-3.8F, 10.0F, -2.18F, 7.6F, 2.0F, 0.55F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-3.0F, 0.0F, -2.18F, 2.1F, 12.0F, 0.55F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-4.35F, 8.8F, -2.35F, 8.7F, 3.2F, 4.7F, new CubeDeformation(0.08F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Torn sleeve overlay on the right arm
        root.m_171599_("torn_sleeve", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-3.2F, -2.2F, -2.2F, 4.4F, 8.4F, 4.4F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));

        // Hakama over legs
        root.m_171599_("right_hakama", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-2.2F, 0.0F, -2.2F, 4.4F, 12.0F, 4.4F, new CubeDeformation(0.12F)),
                PartPose.m_171419_(-2.0F, 12.0F, 0.0F));
        // Same box as right_hakama, pivoted at the left leg's position (2, 12, 0), so syncing it
        // to leftLeg keeps it aligned.
        root.m_171599_("left_hakama", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-2.2F, 0.0F, -2.2F, 4.4F, 12.0F, 4.4F, new CubeDeformation(0.12F)),
                PartPose.m_171419_(2.0F, 12.0F, 0.0F));

        // The 64 by 64 passed here applies to every texture; all overlay cubes use the same (0, 0)
        // offset, so each samples from that corner of its texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Sets the pose from movement, view angles and attack progress, in the order head, body,
     * limbs, then an optional attack override. Each overlay group is synced right after its parent
     * is set.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // 0.017453292 is π/180, turning the degree angles into radians, e.g. 90 becomes about
        // 1.5708.
        this.head.f_104204_ = netHeadYaw * 0.017453292F;
        this.head.f_104203_ = headPitch * 0.017453292F;
        this.head.f_104205_ = 0.0F;
        // These syncs must follow the head assignment above; done earlier they would copy the
        // previous frame's head pose.
        maskMarks.m_104315_(head);
        teeth.m_104315_(head);
        eyes.m_104315_(head);
        horns.m_104315_(head);
        hair.m_104315_(head);
        // Hair is synced like the other head overlays, then offset by 0.18 in this field so it
        // keeps its tilt relative to the head.
        hair.f_104203_ += 0.18F;

        this.body.f_104203_ = 0.0F;
        this.body.f_104204_ = 0.0F;
        this.body.f_104205_ = 0.0F;
        this.chestHole.m_104315_(this.body);
        redFur.m_104315_(this.body);
        blackMarks.m_104315_(this.body);

        // Clamping to 1 caps the swing amplitude, e.g. an amount of 1.4 gives the same swing as
        // 1.0.
        float swing = Math.min(limbSwingAmount, 1.0F);
        // Adding 3.1415927 to the argument gives the right arm and left leg one phase and the left
        // arm and right leg the other, so limbs on opposite corners move together.
        this.rightArm.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * 1.25F * swing;
        this.leftArm.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.25F * swing;
        this.rightLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.25F * swing;
        this.leftLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * 1.25F * swing;
        // The other two fields are zeroed on all four limbs each call; otherwise the attack values
        // set below would stay after the attack ends.
        this.rightArm.f_104204_ = 0.0F;
        this.leftArm.f_104204_ = 0.0F;
        this.rightLeg.f_104204_ = 0.0F;
        this.leftLeg.f_104204_ = 0.0F;
        this.rightArm.f_104205_ = 0.0F;
        this.leftArm.f_104205_ = 0.0F;
        this.rightLeg.f_104205_ = 0.0F;
        this.leftLeg.f_104205_ = 0.0F;
        // Synced before the attack branch so that non-attacking frames still get aligned overlays.
        tornSleeve.m_104315_(rightArm);
        rightHakama.m_104315_(rightLeg);
        leftHakama.m_104315_(leftLeg);

        // The value passed to the entity is ageInTicks minus entity.f_19797_, clamped to 0..1.
        float attackTime = entity.m_21324_(Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
        // Zero means no attack is in progress; the walking pose above then stands as is.
        if (attackTime > 0.0F) {
            // p is the attack weight used by every offset below; at p = 0 only the constant terms
            // -0.15 and -0.10 remain.
            float p = Mth.m_14031_(Mth.m_14116_(attackTime) * 3.1415927F);
            // These overwrite the walk swing rather than adding to it, e.g. at p = 1 the right arm
            // field is -1.55 - 0.15 = -1.70 whatever limbSwing was.
            this.rightArm.f_104203_ = -1.55F * p - 0.15F;
            this.leftArm.f_104203_ = -1.25F * p - 0.10F;
            this.rightArm.f_104204_ = -0.18F * p;
            this.leftArm.f_104204_ = 0.18F * p;
            this.rightArm.f_104205_ = -0.12F * p;
            this.leftArm.f_104205_ = 0.12F * p;
            // Body is tilted by 0.12 times p, so its overlays must be synced again.
            this.body.f_104203_ = 0.12F * p;
            // These re-syncs repeat the earlier ones because body, arms and head changed after the
            // first sync. Without them the fur, marks and sleeve would stay in the walking pose.
            this.chestHole.m_104315_(this.body);
            redFur.m_104315_(this.body);
            blackMarks.m_104315_(this.body);
            tornSleeve.m_104315_(rightArm);
            rightHakama.m_104315_(rightLeg);
            leftHakama.m_104315_(leftLeg);
            // Head pitch is lowered by 0.08 times p, after the view-angle assignment, so it
            // combines with headPitch instead of replacing it.
            this.head.f_104203_ -= 0.08F * p;
            maskMarks.m_104315_(head);
            teeth.m_104315_(head);
            eyes.m_104315_(head);
            horns.m_104315_(head);
            hair.m_104315_(head);
            // The extra 0.18 is applied again because the new sync replaced the earlier one.
            hair.f_104203_ += 0.18F;
        }
    }

    /**
     * Alternative to m_6973_: takes the six main poses from a player model, then repeats the
     * overlay sync order used in m_6973_. Call it before rendering so the overlays match.
     */
    public void copyPoseFrom(PlayerModel<?> parentModel) {
        // Each main part takes its pose from the matching player part: f_102808_ for head through
        // f_102814_ for left leg, in the order declared above.
        this.head.m_104315_(parentModel.f_102808_);
        this.body.m_104315_(parentModel.f_102810_);
        this.rightArm.m_104315_(parentModel.f_102811_);
        this.leftArm.m_104315_(parentModel.f_102812_);
        this.rightLeg.m_104315_(parentModel.f_102813_);
        this.leftLeg.m_104315_(parentModel.f_102814_);
        // Must come after the main parts are copied, since each overlay is synced to its parent's
        // new pose.
        maskMarks.m_104315_(head);
        teeth.m_104315_(head);
        eyes.m_104315_(head);
        horns.m_104315_(head);
        hair.m_104315_(head);
        hair.f_104203_ += 0.18F;
        chestHole.m_104315_(body);
        redFur.m_104315_(body);
        blackMarks.m_104315_(body);
        tornSleeve.m_104315_(rightArm);
        rightHakama.m_104315_(rightLeg);
        leftHakama.m_104315_(leftLeg);

        // Only the six main parts get f_104207_ set to true here; the overlays are left with
        // whatever value they already have.
        this.head.f_104207_ = true;
        this.body.f_104207_ = true;
        this.rightArm.f_104207_ = true;
        this.leftArm.f_104207_ = true;
        this.rightLeg.f_104207_ = true;
        this.leftLeg.f_104207_ = true;
    }

    /**
     * Draws only the six main parts with the caller's consumer and colour. The overlays are drawn
     * by renderParts and renderHeadParts.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.rightArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.leftArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.rightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.leftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Draws the whole model in five texture passes: white, black, orange, red, then eye. Every
     * call uses full colour (1,1,1,1) and OverlayTexture.f_118083_. Each consumer is fully used
     * before the next one is requested from bufferSource.
     */
    public void renderParts(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        VertexConsumer whiteConsumer = bufferSource.m_6299_(RenderType.m_110458_(WHITE_TEXTURE));
        // Goes through m_7695_ so the six main parts take the white texture, then teeth and horns
        // are added to the same consumer.
        this.m_7695_(poseStack, whiteConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.teeth.m_104306_(poseStack, whiteConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.horns.m_104306_(poseStack, whiteConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        // The chest hole has no cubes, so in this pass only the marks, sleeve and leg coverings
        // produce geometry.
        VertexConsumer blackConsumer = bufferSource.m_6299_(RenderType.m_110458_(BLACK_TEXTURE));
        this.chestHole.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.maskMarks.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.blackMarks.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.tornSleeve.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.rightHakama.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.leftHakama.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        // Hair, fur and eyes each get their own texture pass, one part per pass.
        VertexConsumer hairConsumer = bufferSource.m_6299_(RenderType.m_110458_(ORANGE_TEXTURE));
        this.hair.m_104306_(poseStack, hairConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        VertexConsumer redConsumer = bufferSource.m_6299_(RenderType.m_110458_(RED_TEXTURE));
        this.redFur.m_104306_(poseStack, redConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        VertexConsumer eyeConsumer = bufferSource.m_6299_(RenderType.m_110458_(EYE_TEXTURE));
        this.eyes.m_104306_(poseStack, eyeConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Head-only version of renderParts: it draws just head and its overlays, and skips body, limbs
     * and their overlays. It uses the same textures and full colour.
     */
    public void renderHeadParts(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Here head is drawn directly instead of through m_7695_, which would also draw the body
        // and limbs.
        VertexConsumer whiteConsumer = bufferSource.m_6299_(RenderType.m_110458_(WHITE_TEXTURE));
        this.head.m_104306_(poseStack, whiteConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.teeth.m_104306_(poseStack, whiteConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        this.horns.m_104306_(poseStack, whiteConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        // Only the mask marks use the black texture here; black marks, sleeve and leg coverings
        // belong to body and limbs.
        VertexConsumer blackConsumer = bufferSource.m_6299_(RenderType.m_110458_(BLACK_TEXTURE));
        this.maskMarks.m_104306_(poseStack, blackConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        VertexConsumer hairConsumer = bufferSource.m_6299_(RenderType.m_110458_(ORANGE_TEXTURE));
        this.hair.m_104306_(poseStack, hairConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        // Eyes come last, matching the final pass in renderParts.
        VertexConsumer eyeConsumer = bufferSource.m_6299_(RenderType.m_110458_(EYE_TEXTURE));
        this.eyes.m_104306_(poseStack, eyeConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
