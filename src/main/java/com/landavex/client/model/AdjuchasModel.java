/*
 * Defines a five-part entity model, animates it, and offers a shortcut for drawing it with its own
 * texture. createBodyLayer builds the part tree, and the constructor reads the parts back by the
 * same name strings. m_6973_ writes the part angles from walk speed, look direction and attack
 * progress. m_7695_ then draws with whatever angles were last written, so m_6973_ must run first
 * for a pose to show.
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

public class AdjuchasModel<T extends LivingEntity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("bleach_mod", "adjuchas"), "main");
	/**
	 * Used only by renderParts; m_7695_ draws with whatever consumer its caller supplies.
	 */
	private static final ResourceLocation TEXTURE = new ResourceLocation("bleach_mod", "textures/entity/adjuchas.png");
	/**
	 * All five parts are direct children of the root, so turning one never moves another.
	 */
	private final ModelPart Right_Leg;
	private final ModelPart Chest;
	private final ModelPart Head;
	private final ModelPart Arms;
	private final ModelPart Left_Leg;

	public AdjuchasModel(ModelPart root) {
		// Each name must match a string passed to m_171599_ in createBodyLayer exactly, including
		// case.
		this.Right_Leg = root.m_171324_("Right_Leg");
		this.Chest = root.m_171324_("Chest");
		this.Head = root.m_171324_("Head");
		this.Arms = root.m_171324_("Arms");
		this.Left_Leg = root.m_171324_("Left_Leg");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		// The box runs from y 13 to 24 above an origin at y 24, so the leg pivots at its lower
		// end.
		partdefinition.m_171599_("Right_Leg", CubeListBuilder.m_171558_().m_171514_(40, 29).m_171488_(-1.0F, -11.0F, -9.0F, 3.0F, 11.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 24.0F, 4.0F));

		partdefinition.m_171599_("Chest", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.0F, -16.0F, -10.0F, 3.0F, 16.0F, 11.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 13.0F, 5.0F));

		// All three boxes share one part, so they turn together with the yaw and pitch set in
		// m_6973_.
		PartDefinition Head = partdefinition.m_171599_("Head", CubeListBuilder.m_171558_()
				.m_171514_(28, 0).m_171488_(-2.0F, -7.0F, -4.0F, 5.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
				.m_171514_(40, 44).m_171488_(4.0F, -7.0F, -4.0F, -1.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
				.m_171514_(0, 0).m_171488_(-1.0F, -11.0F, -5.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, -3.0F, 1.0F));

		// This box is a child of Head rather than of the root, so it follows every head turn on
		// top of its own fixed pose.
		Head.m_171599_("cube_r1", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.0F, -3.0F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(0.0F, -8.0F, 3.0F, 0.0F, 3.1416F, 0.0F));

		// Both arm boxes, at z -1 and z -17, share one part and therefore always swing as a unit.
		partdefinition.m_171599_("Arms", CubeListBuilder.m_171558_()
				.m_171514_(0, 27).m_171488_(-2.0F, -2.0F, -1.0F, 5.0F, 15.0F, 5.0F, new CubeDeformation(0.0F))
				.m_171514_(20, 27).m_171488_(-2.0F, -2.0F, -17.0F, 5.0F, 15.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, -1.0F, 7.0F));

		partdefinition.m_171599_("Left_Leg", CubeListBuilder.m_171558_().m_171514_(40, 14).m_171488_(-1.0F, -11.0F, 2.0F, 3.0F, 11.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.m_171419_(0.0F, 24.0F, 0.0F));

		return LayerDefinition.m_171565_(meshdefinition, 64, 64);
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch) {
		// The factor converts degrees to radians, so a yaw of 45 gives about 0.785.
		this.Head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
		this.Head.f_104203_ = headPitch * ((float) Math.PI / 180F);
		// The parts keep their values between calls, so any angle not driven here is zeroed each
		// time; f_104203_ of the legs, arms and chest is written further down.
		this.Head.f_104205_ = 0.0F;
		this.Chest.f_104203_ = 0.0F;
		this.Chest.f_104204_ = 0.0F;
		this.Chest.f_104205_ = 0.0F;
		this.Arms.f_104204_ = 0.0F;
		this.Arms.f_104205_ = 0.0F;
		this.Right_Leg.f_104204_ = 0.0F;
		this.Right_Leg.f_104205_ = 0.0F;
		this.Left_Leg.f_104204_ = 0.0F;
		this.Left_Leg.f_104205_ = 0.0F;

		// This caps the walk factor at 1, so a limbSwingAmount of 2.3 swings as far as 1.0, while
		// 0.4 gives 40% of the full swing.
		float walk = Math.min(limbSwingAmount, 1.0F);
		this.Right_Leg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 0.16F * walk;
		this.Left_Leg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 0.16F * walk;
		// The arms keep a slight -0.04 lean even when standing still, when walk is 0.
		this.Arms.f_104203_ = -0.04F + Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 0.025F * walk;
		// The chest uses half the legs' rate (0.3331 against 0.6662) on top of a 0.015 rest
		// offset.
		this.Chest.f_104203_ = 0.015F + Mth.m_14031_(limbSwing * 0.3331F) * 0.006F * walk;

		// The fraction passed in is ageInTicks minus entity.f_19797_, held within the 0 and 1
		// bounds given to m_14036_.
		float attack = entity.m_21324_(Mth.m_14036_(ageInTicks - (float) entity.f_19797_, 0.0F, 1.0F));
		// A value of 0 means no attack and leaves the walk pose untouched.
		if (attack > 0.0F) {
			float attackCurve = Mth.m_14031_(Mth.m_14116_(attack) * (float) Math.PI);
			// This replaces the walk value rather than adding to it; at attackCurve 1 the arms sit
			// at -0.32 and the chest at 0.04.
			this.Arms.f_104203_ = -0.28F * attackCurve - 0.04F;
			this.Chest.f_104203_ = 0.04F * attackCurve;
			// This subtracts from the look pitch set above instead of overwriting it, so the head
			// still follows its yaw and pitch input.
			this.Head.f_104203_ -= 0.04F * attackCurve;
		}
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Every part gets the same pose stack and colour, so differences between parts come only
		// from the angles set in m_6973_.
		this.Right_Leg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.Chest.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.Head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.Arms.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.Left_Leg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}

	/**
	 * This picks a consumer for the render type built from TEXTURE and draws with 1.0 for all four
	 * colour arguments, so nothing is tinted or faded.
	 */
	public void renderParts(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
		m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
	}
}
