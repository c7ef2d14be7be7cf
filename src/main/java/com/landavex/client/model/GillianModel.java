/*
 * Defines a seven-part model that does not animate and is drawn rotated 180°. createBodyLayer
 * builds the part tree, and the constructor reads the parts back by name. m_6973_ ignores all of
 * its input and only zeroes every part's angles. m_7695_ draws all seven parts within one
 * pose-stack entry.
 */
package com.landavex.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class GillianModel<T extends LivingEntity> extends EntityModel<T> {

	public static final ModelLayerLocation LAYER_LOCATION =
			new ModelLayerLocation(new ResourceLocation("bleach_mod", "gillian"), "main");

	/**
	 * All seven parts are direct children of the root; only gillianMask has a child of its own.
	 */
	private final ModelPart gillianLegs;
	private final ModelPart cloak;
	private final ModelPart gillianChest;
	private final ModelPart gillianMask;
	private final ModelPart gillianHead;
	private final ModelPart rightArm;
	private final ModelPart leftArm;

	public GillianModel(ModelPart root) {
		this.gillianLegs = root.m_171324_("gillian_legs");
		// The lookup string "cloath" must match the spelling used in createBodyLayer, not the
		// field name.
		this.cloak = root.m_171324_("cloath");
		this.gillianChest = root.m_171324_("gillian_chest");
		this.gillianMask = root.m_171324_("gillian_mask");
		this.gillianHead = root.m_171324_("gillian_head");
		this.rightArm = root.m_171324_("right_arm");
		this.leftArm = root.m_171324_("left_arm");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();

		// Both leg boxes sit in one part whose origin is x 12, so they can never move apart.
		root.m_171599_("gillian_legs",
				CubeListBuilder.m_171558_()
						.m_171514_(242, 102).m_171488_(-37.0F, -82.0F, -10.0F, 16.0F, 82.0F, 18.0F, new CubeDeformation(0.0F))
						.m_171514_(308, 202).m_171488_(-3.0F, -82.0F, -10.0F, 16.0F, 82.0F, 18.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(12.0F, 24.0F, 0.0F));

		// With the origin at y 24, the large 68-wide box spans y -228 to -66, and the two 24-wide
		// boxes sit on either side of x 0 below it.
		root.m_171599_("cloath",
				CubeListBuilder.m_171558_()
						.m_171514_(182, 215).m_171488_(4.0F, -91.0F, -21.0F, 24.0F, 63.0F, 39.0F, new CubeDeformation(0.0F))
						.m_171514_(242, 0).m_171488_(-29.0F, -91.0F, -21.0F, 24.0F, 63.0F, 39.0F, new CubeDeformation(0.0F))
						.m_171514_(0, 0).m_171488_(-34.0F, -252.0F, -28.0F, 68.0F, 162.0F, 53.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 24.0F, 0.0F));

		root.m_171599_("gillian_chest",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 215).m_171488_(-24.0F, -243.0F, -23.0F, 48.0F, 161.0F, 43.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 24.0F, 0.0F));

		PartDefinition gillianMask = root.m_171599_("gillian_mask",
				CubeListBuilder.m_171558_()
						.m_171514_(406, 443).m_171488_(-5.0F, -286.0F, 23.0F, 10.0F, 10.0F, 28.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 24.0F, 0.0F));
		// This box is a child of gillianMask, so any pose change on the mask carries it along.
		gillianMask.m_171599_("cube_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(312, 352).m_171488_(-23.0F, -3.0F, -49.0F, 48.0F, 3.0F, 50.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-1.0F, -254.0F, 20.0F, -1.5709F, 0.0389F, -0.0018F));

		root.m_171599_("gillian_head",
				CubeListBuilder.m_171558_()
						.m_171514_(142, 384).m_171488_(-24.0F, -303.0F, -37.0F, 48.0F, 50.0F, 57.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 24.0F, 0.0F));

		// Each arm is placed by its origin (x 33 or -34, y -230), and its box starts at 0 and runs
		// 129 units along y from there.
		root.m_171599_("right_arm",
				CubeListBuilder.m_171558_()
						.m_171514_(436, 0).m_171488_(0.0F, 0.0F, -1.0F, 14.0F, 129.0F, 24.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(33.0F, -230.0F, 0.0F));

		// The box runs from x -14 to 0, mirroring the right arm's 0 to 14 about its origin.
		root.m_171599_("left_arm",
				CubeListBuilder.m_171558_()
						.m_171514_(418, 173).m_171488_(-14.0F, 0.0F, -1.0F, 14.0F, 129.0F, 24.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(-34.0F, -230.0F, 0.0F));

		return LayerDefinition.m_171565_(mesh, 512, 512);
	}

	/**
	 * The entity and every angle argument are ignored, so all instances draw in the same pose.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
						float netHeadYaw, float headPitch) {
		// No animation; every part stays at its rest pose.
		resetPose();
	}

	/**
	 * This covers all seven fields; a new part must be added here too, or it keeps whatever angles
	 * it last had.
	 */
	private void resetPose() {
		resetPart(gillianLegs);
		resetPart(cloak);
		resetPart(gillianChest);
		resetPart(gillianMask);
		resetPart(gillianHead);
		resetPart(rightArm);
		resetPart(leftArm);
	}

	/**
	 * This zeroes the three angle fields that the other models drive from look and walk input, and
	 * touches nothing else on the part.
	 */
	private static void resetPart(ModelPart part) {
		part.f_104203_ = 0.0F;
		part.f_104204_ = 0.0F;
		part.f_104205_ = 0.0F;
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
						int packedLight, int packedOverlay,
						float red, float green, float blue, float alpha) {
		// m_85836_ and m_85849_ bracket the whole draw, so the turn applied next reaches only
		// these seven parts and must stay between them.
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F)); // 🔄 Rotación de 180°

		// The caller supplies the consumer, because this class holds no texture of its own; every
		// part gets the same light, overlay and colour.
		gillianLegs.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		cloak.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		gillianChest.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		gillianMask.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		gillianHead.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		rightArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		leftArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);

		// This must pair with the call at the top of the method, or the rotation would carry into
		// whatever is drawn next.
		poseStack.m_85849_();
	}
}
