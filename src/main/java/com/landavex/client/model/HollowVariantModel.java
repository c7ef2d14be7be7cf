/*
 * Builds and animates two hollow body shapes, a heavy one and a tall thin one, each made of a
 * head, torso, two arms and two legs. Each static factory describes its mesh as boxes on a 96 by
 * 96 texture, and the baked part tree is passed to the constructor, which keeps the six named
 * limbs as fields. The animation method writes rotations into those fields, and the render method
 * then draws the whole tree from the root, so extra parts attached to the head, such as the horns
 * or the crest, move with it.
 */
package com.landavex.client.model;

import com.landavex.entity.HollowEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class HollowVariantModel<T extends HollowEntity> extends EntityModel<T> {
    /**
     * Two layer keys, so one model class can be baked from either mesh; both meshes define the
     * same six top-level part names that the constructor looks up.
     */
    public static final ModelLayerLocation BRUTE_LAYER = new ModelLayerLocation(new ResourceLocation("bleach_mod", "hollow_brute"), "main");
    public static final ModelLayerLocation STALKER_LAYER = new ModelLayerLocation(new ResourceLocation("bleach_mod", "hollow_stalker"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart torso;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Each limb is fetched by the exact string used in the layer factories, so renaming a part
     * there means renaming it here too. Horns and crest are not kept as fields because they are
     * reached only through the head.
     */
    public HollowVariantModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.torso = root.m_171324_("torso");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBruteLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The head pivots one unit down, at the same height as the torso pivot, so turning it
        // swings all three of its boxes together.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-5.5F, -9.0F, -5.0F, 11.0F, 9.0F, 8.0F)
                .m_171514_(38, 0).m_171481_(-5.9F, -8.7F, -5.7F, 11.8F, 8.6F, 1.0F)
                .m_171514_(0, 50).m_171481_(-3.2F, -1.3F, -6.4F, 6.4F, 2.0F, 2.0F),
                PartPose.m_171419_(0.0F, 1.0F, 0.0F));
        // Horns are children of the head, so their pose is relative to the head pivot and they
        // follow its yaw and pitch. The two horns mirror each other in x and in z tilt (-0.45
        // versus 0.45) and share the texture region at 48, 22.
        head.m_171599_("right_horn", CubeListBuilder.m_171558_()
                        .m_171514_(48, 22).m_171481_(-1.0F, -5.5F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171423_(-3.8F, -8.2F, -0.4F, 0.35F, 0.0F, -0.45F));
        head.m_171599_("left_horn", CubeListBuilder.m_171558_()
                        .m_171514_(48, 22).m_171481_(-1.0F, -5.5F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171423_(3.8F, -8.2F, -0.4F, 0.35F, 0.0F, 0.45F));

        root.m_171599_("torso", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171481_(-8.5F, 0.0F, -4.0F, 17.0F, 14.0F, 8.0F)
                .m_171514_(50, 32).m_171481_(-2.4F, 5.1F, -4.7F, 4.8F, 4.8F, 1.0F), PartPose.m_171419_(0.0F, 1.0F, 0.0F));
        // The right arm box spans x -13.5 to -7.5 (pivot -9.5 plus box -4 to 2), overlapping the
        // torso edge at -8.5 by one unit; the left arm mirrors this.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(0, 40).m_171481_(-4.0F, -1.0F, -3.0F, 6.0F, 17.0F, 6.0F),
                PartPose.m_171419_(-9.5F, 3.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(24, 40).m_171481_(-2.0F, -1.0F, -3.0F, 6.0F, 17.0F, 6.0F),
                PartPose.m_171419_(9.5F, 3.0F, 0.0F));

        // Leg pivots at y 15 sit exactly where the torso ends (pivot 1 plus height 14), so leg
        // pitch swings from that line.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 64).m_171481_(-3.0F, 0.0F, -2.7F, 5.0F, 11.0F, 5.0F),
                PartPose.m_171419_(-3.4F, 15.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(20, 64).m_171481_(-2.0F, 0.0F, -2.7F, 5.0F, 11.0F, 5.0F),
                PartPose.m_171419_(3.4F, 15.0F, 0.0F));
        // Both meshes use a 96 by 96 texture, and every UV offset above must fall inside it.
        return LayerDefinition.m_171565_(mesh, 96, 96);
    }

    public static LayerDefinition createStalkerLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.5F, -8.5F, -4.3F, 9.0F, 8.0F, 7.5F)
                .m_171514_(36, 0).m_171481_(-4.8F, -8.1F, -5.0F, 9.6F, 7.5F, 1.0F)
                .m_171514_(0, 54).m_171481_(-2.0F, -1.0F, -5.7F, 4.0F, 2.0F, 2.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        head.m_171599_("crest", CubeListBuilder.m_171558_()
                        .m_171514_(58, 0).m_171481_(-1.0F, -7.0F, -0.8F, 2.0F, 8.0F, 2.0F),
                PartPose.m_171423_(0.0F, -7.8F, -0.3F, 0.3F, 0.0F, 0.0F));

        root.m_171599_("torso", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171481_(-4.8F, 0.0F, -2.8F, 9.6F, 18.0F, 5.6F)
                .m_171514_(38, 28).m_171481_(-2.0F, 5.5F, -3.4F, 4.0F, 4.0F, 1.0F), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(32, 38).m_171481_(-2.2F, -1.0F, -2.0F, 4.0F, 20.0F, 4.0F),
                PartPose.m_171419_(-6.6F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(48, 38).m_171481_(-1.8F, -1.0F, -2.0F, 4.0F, 20.0F, 4.0F),
                PartPose.m_171419_(6.6F, 2.0F, 0.0F));
        // Leg pivots at y 18 match the bottom of the 18-high torso pivoted at 0.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 40).m_171481_(-1.8F, 0.0F, -1.8F, 3.6F, 14.0F, 3.6F),
                PartPose.m_171419_(-2.2F, 18.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(16, 40).m_171481_(-1.8F, 0.0F, -1.8F, 3.6F, 14.0F, 3.6F),
                PartPose.m_171419_(2.2F, 18.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 96, 96);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Converts the incoming degree angles to radians by pi/180; for example, a 90 degree yaw
        // becomes about 1.571.
        this.head.f_104204_ = netHeadYaw * 0.017453292F;
        this.head.f_104203_ = headPitch * 0.017453292F;

        // Torso tilt and the arm z rotations are constants rewritten on every call, so they never
        // depend on motion. The arms splay by 0.08 radians with opposite signs.
        this.torso.f_104203_ = 0.04F;
        // Adding pi puts each arm in the opposite phase to the leg on its own side and to the
        // other arm. At limbSwing 0 and limbSwingAmount 1, the right arm gets cos(pi)*1.2 - 0.12 =
        // -1.32 and the left arm gets 1.08. With amount 0 both arms rest at -0.12.
        this.rightArm.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * 1.2F * limbSwingAmount - 0.12F;
        this.leftArm.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.2F * limbSwingAmount - 0.12F;
        // Legs use the same wave with a 1.1 amplitude and no offset, so both sit at 0 when
        // limbSwingAmount is 0.
        this.rightLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.1F * limbSwingAmount;
        this.leftLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * 1.1F * limbSwingAmount;

        this.rightArm.f_104205_ = 0.08F;
        this.leftArm.f_104205_ = -0.08F;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Rendering the root draws every child, including horns and crest, with the rotations last
        // set by the animation method. Light, overlay and colour are passed through unchanged.
        root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
