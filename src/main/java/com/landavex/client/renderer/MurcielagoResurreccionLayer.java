/*
 * Draws horns, a pair of bat-like wings with bone frames, and a four-segment tail over an Arrancar
 * player who holds, has sheathed, or has thrown the second-stage Murcielago item. createBodyLayer
 * builds the mesh registered under LAYER_LOCATION, and the constructor bakes that layer and keeps
 * handles to the parts it animates. Each frame the render method checks the player and snaps the
 * four root groups to the parent model's head or body pose. It then sets wing and tail angles from
 * the entity's age and draws every group through one buffer, with a separate tint per group.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientPlayerRaceData;
import com.landavex.client.ClientSheathedZanpakutouData;
import com.landavex.entity.MurcielagoLanceEntity;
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

public class MurcielagoResurreccionLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Key under which createBodyLayer's mesh must be registered; the constructor bakes from it, so
     * the layer definition has to be registered before this layer is built.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Bleach_mod.id("murcielago_resurreccion"), "main");

    /**
     * The one texture every group is drawn with; each box samples it from offset 0,0, so the
     * visible shade of a group comes from the tint passed when it is drawn.
     */
    private static final ResourceLocation SOLID_TEXTURE =
            Bleach_mod.id("textures/entity/vasto_lorde_white.png");

    /**
     * Root groups that take the player model's pose; the fields after them are the nested parts
     * whose angles animate sets every frame.
     */
    private final ModelPart horns;
    private final ModelPart wings;
    private final ModelPart wingBones;
    private final ModelPart tail;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart leftBones;
    private final ModelPart rightBones;
    private final ModelPart tailBase;
    private final ModelPart tailMiddle;
    private final ModelPart tailLower;
    private final ModelPart tailTip;

    public MurcielagoResurreccionLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        // Bakes the registered mesh and then looks up children by the names createBodyLayer gave
        // them; a part renamed there must be renamed here too, or the lookup fails when the layer
        // is built.
        ModelPart root = Minecraft.m_91087_().m_167973_().m_171103_(LAYER_LOCATION);
        this.horns = root.m_171324_("horns");
        this.wings = root.m_171324_("wings");
        this.wingBones = root.m_171324_("wing_bones");
        this.tail = root.m_171324_("tail");
        this.leftWing = this.wings.m_171324_("left");
        this.rightWing = this.wings.m_171324_("right");
        this.leftBones = this.wingBones.m_171324_("left");
        this.rightBones = this.wingBones.m_171324_("right");
        // The tail parts are nested base, middle, lower, tip, so each segment's rotation is
        // applied on top of its parent's.
        this.tailBase = this.tail.m_171324_("base");
        this.tailMiddle = this.tailBase.m_171324_("middle");
        this.tailLower = this.tailMiddle.m_171324_("lower");
        this.tailTip = this.tailLower.m_171324_("tip");
    }

    /**
     * Root groups carry no boxes and a zero pose, so all placement comes from their children and
     * from the parent-model pose copied onto them at render time.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition horns = root.m_171599_("horns", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addHorn(horns, "left", 1.0F);
        addHorn(horns, "right", -1.0F);

        PartDefinition wings = root.m_171599_("wings", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Left membrane: seven thin panels, four across the top rising to the highest at x 7.8 and
        // three hanging below from y 2; the right wing mirrors each x range, for example 0..4.4
        // becomes -4.4..0.
        wings.m_171599_("left", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(0.0F, -5.0F, -0.35F, 4.4F, 8.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(3.6F, -7.2F, -0.35F, 5.0F, 10.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(7.8F, -9.2F, -0.35F, 5.0F, 12.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(12.0F, -7.0F, -0.35F, 4.2F, 10.2F, 0.7F)
                        .m_171514_(0, 0).m_171481_(2.0F, 2.0F, -0.35F, 3.0F, 10.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(6.0F, 2.0F, -0.35F, 3.2F, 13.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(10.4F, 2.0F, -0.35F, 3.0F, 11.0F, 0.7F),
                PartPose.m_171419_(2.5F, 3.0F, 2.45F));
        wings.m_171599_("right", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4.4F, -5.0F, -0.35F, 4.4F, 8.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-8.6F, -7.2F, -0.35F, 5.0F, 10.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-12.8F, -9.2F, -0.35F, 5.0F, 12.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-16.2F, -7.0F, -0.35F, 4.2F, 10.2F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-5.0F, 2.0F, -0.35F, 3.0F, 10.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-9.2F, 2.0F, -0.35F, 3.2F, 13.0F, 0.7F)
                        .m_171514_(0, 0).m_171481_(-13.4F, 2.0F, -0.35F, 3.0F, 11.0F, 0.7F),
                PartPose.m_171419_(-2.5F, 3.0F, 2.45F));

        PartDefinition wingBones = root.m_171599_("wing_bones", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addWingBones(wingBones, "left", 1.0F);
        addWingBones(wingBones, "right", -1.0F);

        PartDefinition tail = root.m_171599_("tail", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Each segment pivots a little before the end of its parent box (base is 5.2 long, middle
        // pivots at 4.8; middle 5.5, lower at 5.1; lower 5.7, tip at 5.2), so the joints overlap
        // and show no gaps when bent.
        PartDefinition base = tail.m_171599_("base", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.65F, 0.0F, -0.65F, 1.3F, 5.2F, 1.3F),
                PartPose.m_171419_(0.0F, 10.5F, 2.0F));
        PartDefinition middle = base.m_171599_("middle", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.58F, 0.0F, -0.58F, 1.16F, 5.5F, 1.16F),
                PartPose.m_171419_(0.0F, 4.8F, 0.0F));
        PartDefinition lower = middle.m_171599_("lower", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.48F, 0.0F, -0.48F, 0.96F, 5.7F, 0.96F),
                PartPose.m_171419_(0.0F, 5.1F, 0.0F));
        // The tip gets a second, wider box at its end (1.7 wide against 0.76), forming a knob at
        // the end of the tail.
        lower.m_171599_("tip", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.38F, 0.0F, -0.38F, 0.76F, 5.8F, 0.76F)
                        .m_171514_(0, 0).m_171481_(-0.85F, 5.2F, -0.55F, 1.7F, 2.0F, 1.1F),
                PartPose.m_171419_(0.0F, 5.2F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    // Three-segment horn; side is 1 for left, -1 for right
    private static void addHorn(PartDefinition parent, String name, float side) {
        CubeListBuilder baseBuilder = CubeListBuilder.m_171558_();
        // The right-side box starts at minus its width so it grows toward negative x; with side -1
        // the pose offset and z tilt flip as well, giving a mirror image of the left horn.
        if (side > 0.0F) {
            baseBuilder.m_171514_(0, 0).m_171481_(0.0F, -5.2F, -0.75F, 1.45F, 5.5F, 1.5F);
        } else {
            baseBuilder.m_171514_(0, 0).m_171481_(-1.45F, -5.2F, -0.75F, 1.45F, 5.5F, 1.5F);
        }
        // The base pivots 2.7 out from the head centre and 6.6 up, tilted outward by 0.18 rad;
        // middle and tip are its children, so their tilts of 0.28 and 0.25 add on and the horn
        // curves further outward at each joint.
        PartDefinition horn = parent.m_171599_(name, baseBuilder,
                PartPose.m_171423_(side * 2.7F, -6.6F, -0.25F, 0.1F, 0.0F, side * 0.18F));

        CubeListBuilder middleBuilder = CubeListBuilder.m_171558_();
        if (side > 0.0F) {
            middleBuilder.m_171514_(0, 0).m_171481_(0.0F, -4.7F, -0.62F, 1.18F, 4.9F, 1.24F);
        } else {
            middleBuilder.m_171514_(0, 0).m_171481_(-1.18F, -4.7F, -0.62F, 1.18F, 4.9F, 1.24F);
        }
        PartDefinition middle = horn.m_171599_("middle", middleBuilder,
                PartPose.m_171423_(side * 0.35F, -4.8F, 0.0F, 0.0F, 0.0F, side * 0.28F));

        CubeListBuilder tipBuilder = CubeListBuilder.m_171558_();
        if (side > 0.0F) {
            tipBuilder.m_171514_(0, 0).m_171481_(0.0F, -3.4F, -0.42F, 0.75F, 3.6F, 0.84F);
        } else {
            tipBuilder.m_171514_(0, 0).m_171481_(-0.75F, -3.4F, -0.42F, 0.75F, 3.6F, 0.84F);
        }
        middle.m_171599_("tip", tipBuilder,
                PartPose.m_171423_(side * 0.25F, -4.4F, 0.0F, 0.0F, 0.0F, side * 0.25F));
    }

    // One long spar plus four ribs fanning out along it
    private static void addWingBones(PartDefinition parent, String name, float side) {
        CubeListBuilder builder = CubeListBuilder.m_171558_();
        // The spar spans 0..15.8 on the left and -15.8..0 on the right.
        float x = side > 0.0F ? 0.0F : -15.8F;
        builder.m_171514_(0, 0).m_171481_(x, -0.45F, -0.55F, 15.8F, 0.55F, 0.25F);
        for (int i = 0; i < 4; i++) {
            // Ribs are 3.6 apart: left at x 3.0, 6.6, 10.2, 13.8; right starts at -3.35 so each
            // 0.35-wide rib covers the mirror range, for example -3.35..-3.0. Each rib's top drops
            // by 0.8, from y -6.0 to -3.6.
            float ribX = side > 0.0F ? 3.0F + i * 3.6F : -3.35F - i * 3.6F;
            builder.m_171514_(0, 0).m_171481_(ribX, -6.0F + i * 0.8F, -0.56F, 0.35F, 15.0F, 0.26F);
        }
        // Same pivot as the membranes, so copying the wing angles onto these parts in animate
        // keeps the frame lined up with the membrane.
        parent.m_171599_(name, builder, PartPose.m_171419_(side * 2.5F, 3.0F, 2.45F));
    }

    @Override
    public void m_6494_(PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight,
                        AbstractClientPlayer player,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch) {
        // The race check runs first, so the item checks and entity search in hasSecondStage run
        // only for players flagged Arrancar on the client; invisible, spectating or dying players
        // are skipped.
        if (!ClientPlayerRaceData.isArrancar(player.m_20148_()) || !hasSecondStage(player) || player.m_20145_() || player.m_5833_() || player.m_21224_()) {
            return;
        }

        // Horns copy the head pose so they turn with the head, while wings, bones and tail copy
        // the body pose. This must come before animate: the copy overwrites the groups' own
        // rotations, and animate only sets their children.
        horns.m_104315_(this.m_117386_().f_102808_);
        wings.m_104315_(this.m_117386_().f_102810_);
        wingBones.m_104315_(this.m_117386_().f_102810_);
        tail.m_104315_(this.m_117386_().f_102810_);
        horns.f_104207_ = true;
        wings.f_104207_ = true;
        wingBones.f_104207_ = true;
        tail.f_104207_ = true;
        animate(ageInTicks);

        VertexConsumer whiteBuffer = bufferSource.m_6299_(RenderType.m_110458_(SOLID_TEXTURE));
        // All four groups share one buffer, and the rgb tint sets each shade: near-white horns,
        // near-black wings and tail, dark grey bones.
        horns.m_104306_(poseStack, whiteBuffer, packedLight, OverlayTexture.f_118083_, 0.92F, 0.94F, 0.93F, 1.0F);
        wings.m_104306_(poseStack, whiteBuffer, packedLight, OverlayTexture.f_118083_, 0.015F, 0.025F, 0.022F, 1.0F);
        wingBones.m_104306_(poseStack, whiteBuffer, packedLight, OverlayTexture.f_118083_, 0.13F, 0.18F, 0.16F, 1.0F);
        tail.m_104306_(poseStack, whiteBuffer, packedLight, OverlayTexture.f_118083_, 0.025F, 0.04F, 0.035F, 1.0F);
    }

    private void animate(float ageInTicks) {
        // flap swings between -0.075 and 0.075 rad with a period of about 70 ticks (2π / 0.09).
        float frequency = ageInTicks * 0.09F;
        float flap = Mth.m_14031_(frequency) * 0.075F;

        // The wings mirror each other: at flap 0.075 the left yaw is -0.295 and the right 0.295,
        // while the roll moves by 0.45 of the flap, from 0.12 to about 0.154.
        leftWing.f_104204_ = -0.22F - flap;
        leftWing.f_104205_ = 0.12F + (flap * 0.45F);
        rightWing.f_104204_ = 0.22F + flap;
        rightWing.f_104205_ = -0.12F - (flap * 0.45F);

        // Bones take the wings' final angles, which is why the wings are set first.
        leftBones.f_104204_ = leftWing.f_104204_;
        leftBones.f_104205_ = leftWing.f_104205_;
        rightBones.f_104204_ = rightWing.f_104204_;
        rightBones.f_104205_ = rightWing.f_104205_;

        // Sway spans ±0.22 rad over about 78 ticks. The base is pitched 1.08 rad back, and the
        // lower joints add small counter-pitches. Yaw scales of 1, 0.65, 0.8 and 1 add up through
        // the nesting, so at full sway the tip is turned about 0.76 rad.
        float sway = Mth.m_14031_(ageInTicks * 0.08F) * 0.22F;
        tailBase.f_104203_ = 1.08F;
        tailBase.f_104204_ = sway;
        tailMiddle.f_104203_ = -0.06F;
        tailMiddle.f_104204_ = sway * 0.65F;
        tailLower.f_104203_ = -0.04F;
        tailLower.f_104204_ = sway * 0.8F;
        tailTip.f_104203_ = -0.03F;
        tailTip.f_104204_ = sway;
    }

    // Held, sheathed, or thrown as a lance that this player still owns
    private static boolean hasSecondStage(AbstractClientPlayer player) {
        // Main hand, off hand and the client's sheathed record are checked first. Only if all
        // three miss does it search for a live lance entity owned by this player whose stack is
        // the stage-two item, within the player's bounding box grown by 256 blocks each way.
        return player.m_21205_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                || player.m_21206_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                || ClientSheathedZanpakutouData.get(player.m_20148_()).m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                || !player.m_9236_().m_6443_(
                        MurcielagoLanceEntity.class,
                        player.m_20191_().m_82400_(256.0D),
                        lance -> lance.m_6084_()
                                && lance.m_19749_() == player
                                && lance.m_7846_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                ).isEmpty();
    }
}
