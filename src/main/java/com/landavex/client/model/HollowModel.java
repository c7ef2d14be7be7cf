/*
 * Defines a six-part model with its own texture, animates it from walk, look and attack input, and
 * draws it enlarged and given a quarter turn. createBodyLayer builds the parts that the
 * constructor fetches by name. m_6973_ writes their angles, and m_7695_ uses them when drawing
 * under a scale and a translation chosen to keep the feet at their unscaled height. renderParts is
 * a shortcut that supplies the texture's consumer and delegates to m_7695_.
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
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HollowModel extends EntityModel<LivingEntity> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("bleach_mod", "hollow"), "main");
	private static final ResourceLocation TEXTURE = new ResourceLocation("bleach_mod", "textures/entity/hollow_model/hollow_1.png");
	/**
	 * This uniform scale is applied in m_7695_; FOOT_Y_PIXELS is the model height, in sixteenths
	 * of a unit, that the scaling keeps fixed.
	 */
	private static final float WARDEN_SCALE = 1.45F;
	private static final float FOOT_Y_PIXELS = 24.0F;
	/**
	 * Unlike AdjuchasModel, each arm is its own part, so the two can swing in opposite directions.
	 */
	private final ModelPart rightLeg;
	private final ModelPart chest;
	private final ModelPart head;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart leftLeg;

	public HollowModel(ModelPart root) {
		this.rightLeg = root.m_171324_("Right_Leg");
		this.chest = root.m_171324_("Chest");
		this.head = root.m_171324_("Head");
		this.rightArm = root.m_171324_("Right_Arm");
		this.leftArm = root.m_171324_("Left_Arm");
		this.leftLeg = root.m_171324_("Left_Leg");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();

		// The origin is at y 13 and the box runs 11 down to y 24, so the leg pivots at its top
		// end.
		root.m_171599_("Right_Leg", CubeListBuilder.m_171558_()
				.m_171514_(40, 29)
				.m_171488_(-1.0F, 0.0F, -9.0F, 3.0F, 11.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 13.0F, 4.0F));

		root.m_171599_("Chest", CubeListBuilder.m_171558_()
				.m_171514_(0, 0)
				.m_171488_(-1.0F, -16.0F, -10.0F, 3.0F, 16.0F, 11.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 13.0F, 5.0F));

		root.m_171599_("Head", CubeListBuilder.m_171558_()
				.m_171514_(28, 0)
				.m_171488_(-2.0F, -7.0F, -4.0F, 5.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
				.m_171514_(40, 44)
				.m_171488_(4.0F, -7.0F, -4.0F, -1.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, -3.0F, 1.0F));

		root.m_171599_("Right_Arm", CubeListBuilder.m_171558_()
				.m_171514_(0, 27)
				.m_171488_(-2.0F, -2.0F, -1.0F, 5.0F, 15.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, -1.0F, 7.0F));

		// This mirrors Right_Arm's box but sits at z -9 instead of 7, 16 units away.
		root.m_171599_("Left_Arm", CubeListBuilder.m_171558_()
				.m_171514_(20, 27)
				.m_171488_(-2.0F, -2.0F, -1.0F, 5.0F, 15.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, -1.0F, -9.0F));

		root.m_171599_("Left_Leg", CubeListBuilder.m_171558_()
				.m_171514_(40, 14)
				.m_171488_(-1.0F, 0.0F, 2.0F, 3.0F, 11.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 13.0F, 0.0F));

		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	@Override
	public void m_6973_(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
						float netHeadYaw, float headPitch) {
		// A headPitch of -30 gives about -0.524 here, before any attack adjustment below.
		this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
		this.head.f_104203_ = headPitch * ((float) Math.PI / 180F);
		this.head.f_104205_ = 0.0F;

		// The parts persist between calls, so every angle not written further down is reset to
		// zero here.
		this.chest.f_104204_ = 0.0F;
		this.chest.f_104205_ = 0.0F;

		this.rightArm.f_104204_ = 0.0F;
		this.rightArm.f_104205_ = 0.0F;
		this.leftArm.f_104204_ = 0.0F;
		this.leftArm.f_104205_ = 0.0F;

		this.rightLeg.f_104204_ = 0.0F;
		this.rightLeg.f_104205_ = 0.0F;
		this.leftLeg.f_104204_ = 0.0F;
		this.leftLeg.f_104205_ = 0.0F;

		// Walk cycle: legs and arms swing in opposite phase, scaled by walk speed.
		float walk = Math.min(limbSwingAmount, 1.0F);
		// The amplitude is 0.35 per unit of walk, more than double the 0.16 used in AdjuchasModel.
		this.rightLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 0.35F * walk;
		this.leftLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 0.35F * walk;

		// Each arm takes the opposite leg's phase plus a constant -0.08 lean, so at walk 0 both
		// arms rest at -0.08.
		this.rightArm.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 0.18F * walk - 0.08F;
		this.leftArm.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 0.18F * walk - 0.08F;
		this.chest.f_104203_ = 0.03F + Mth.m_14031_(limbSwing * 0.3331F) * 0.015F * walk;

		// The partial-tick fraction, ageInTicks minus entity.f_19797_ bounded to 0..1 by m_14036_,
		// goes into m_21324_; a result of 0 skips the attack pose.
		float attack = entity.m_21324_(Mth.m_14036_(ageInTicks - (float) entity.f_19797_, 0.0F, 1.0F));
		if (attack > 0.0F) {
			float attackCurve = Mth.m_14031_(Mth.m_14116_(attack) * (float) Math.PI);
			// This overwrites the walk swing: at attackCurve 1 the right arm reaches -1.0 and the
			// left -0.77, while the f_104205_ values of -0.12 and 0.12 tilt them in opposite
			// directions.
			this.rightArm.f_104203_ = -0.85F * attackCurve - 0.15F;
			this.leftArm.f_104203_ = -0.65F * attackCurve - 0.12F;
			this.rightArm.f_104205_ = -0.12F * attackCurve;
			this.leftArm.f_104205_ = 0.12F * attackCurve;
			this.chest.f_104203_ = 0.08F * attackCurve;
			// This subtracts, so the head keeps its look pitch while dipping against the chest
			// lean.
			this.head.f_104203_ -= 0.08F * attackCurve;
		}
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		poseStack.m_85836_();
		// Scale up while keeping the feet at their original height.
		poseStack.m_252880_(0.0F, FOOT_Y_PIXELS / 16.0F * (1.0F - WARDEN_SCALE), 0.0F);
		// This must follow the translation; swapping the two would scale the offset as well and
		// shift the feet.
		poseStack.m_85841_(WARDEN_SCALE, WARDEN_SCALE, WARDEN_SCALE);
		// Quarter turn about the Y axis.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));

		// The parts draw inside the scaled and turned pose, so their own angles act within that
		// frame.
		this.rightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.chest.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.rightArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.leftArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.leftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		// This closes the entry opened at the top, so the scale and turn do not carry into
		// whatever is drawn next.
		poseStack.m_85849_();
	}

	/**
	 * This fetches a consumer for the render type built from TEXTURE and delegates to m_7695_, so
	 * the scale and turn apply here as well, with no tint.
	 */
	public void renderParts(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
		m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
	}
}
