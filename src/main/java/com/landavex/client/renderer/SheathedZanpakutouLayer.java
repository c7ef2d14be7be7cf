/*
 * Draws a sheathed sword on a player's body as an extra render layer. Each frame it looks up the
 * item the client has recorded as sheathed for that player and takes one of three paths. A back
 * placement draws the item's own model, TENSA_ZANGETSU gets a fixed dark sheath, and a waist
 * sheath is assembled from box parts. The box parts are built once in createBodyLayer and fetched
 * by name in the constructor, so both places must use the same names. Waist sheaths are shaped by
 * a WaistProfile (style, scale, tints, accessory), and back placements by a BackProfile (offset,
 * rotations, one scale).
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientSheathedZanpakutouData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class SheathedZanpakutouLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Bleach_mod.id("sheathed_zanpakutou"), "main");
    /**
     * One texture serves every waist and Tensa part; all cubes sample texture offset 0,0, and the
     * color passed with each part render is what tells the pieces apart.
     */
    private static final ResourceLocation SHEATH_TEXTURE =
            Bleach_mod.id("textures/entity/vasto_lorde_white.png");

    /**
     * The three Tensa parts are drawn only by renderTensaSheath, with fixed dark tints.
     */
    private final ModelPart tensaScabbard;
    private final ModelPart tensaHandle;
    private final ModelPart tensaWrap;
    /**
     * Interchangeable waist pieces; renderWaistSheath picks which of them to draw from the
     * profile's style and accessory.
     */
    private final ModelPart sheathCore;
    private final ModelPart sheathWide;
    private final ModelPart sheathOrnate;
    private final ModelPart handleClassic;
    private final ModelPart handleWide;
    private final ModelPart handleCane;
    private final ModelPart wrapBands;
    private final ModelPart sheathBands;
    private final ModelPart sakanadeWheel;
    private final ModelPart hyorinmaruChain;
    /**
     * Used only for back placements, where the sheathed item's own model is drawn instead of box
     * parts.
     */
    private final ItemRenderer itemRenderer;

    public SheathedZanpakutouLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            ModelPart root) {
        super(parent);
        // Each string must match exactly the name given to the part in createBodyLayer.
        this.tensaScabbard = root.m_171324_("tensa_scabbard");
        this.tensaHandle = root.m_171324_("tensa_handle");
        this.tensaWrap = root.m_171324_("tensa_wrap");
        this.sheathCore = root.m_171324_("sheath_core");
        this.sheathWide = root.m_171324_("sheath_wide");
        this.sheathOrnate = root.m_171324_("sheath_ornate");
        this.handleClassic = root.m_171324_("handle_classic");
        this.handleWide = root.m_171324_("handle_wide");
        this.handleCane = root.m_171324_("handle_cane");
        this.wrapBands = root.m_171324_("wrap_bands");
        this.sheathBands = root.m_171324_("sheath_bands");
        this.sakanadeWheel = root.m_171324_("sakanade_wheel");
        this.hyorinmaruChain = root.m_171324_("hyorinmaru_chain");
        // The item renderer is read once from the client instance, so the layer has to be
        // constructed after that instance exists.
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    /**
     * Builds thirteen root parts in one mesh, one per field above. Each cube lists a corner and
     * then its sizes, so -0.85 with width 1.7 centres the Tensa scabbard on x = 0.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The scabbard body spans y 0.75 to 13.15, and a wider cap, 2.1 across, covers 12.70 to
        // 14.05 at its far end.
        root.m_171599_(
                "tensa_scabbard",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-0.85F, 0.75F, -0.65F, 1.7F, 12.40F, 1.3F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0)
                        .m_171488_(-1.05F, 12.70F, -0.85F, 2.1F, 1.35F, 1.7F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // The guard is a flat bar 4.3 wide at y 0 to 0.75. The grip runs from -3.80 to 0 and is
        // topped by a pommel from -4.35 to -3.70, so handles sit on the negative-y side of 0 and
        // scabbards on the positive side.
        root.m_171599_(
                "tensa_handle",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-2.15F, 0.0F, -0.42F, 4.3F, 0.75F, 0.84F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0)
                        .m_171488_(-0.67F, -3.80F, -0.67F, 1.34F, 3.80F, 1.34F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0)
                        .m_171488_(-0.78F, -4.35F, -0.78F, 1.56F, 0.65F, 1.56F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // Three thin rings at y -3.35, -2.25 and -1.15, each 1.10 apart. They are 1.52 across
        // against the 1.34 grip, so they stand out around it.
        root.m_171599_(
                "tensa_wrap",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-0.76F, -3.35F, -0.76F, 1.52F, 0.28F, 1.52F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0)
                        .m_171488_(-0.76F, -2.25F, -0.76F, 1.52F, 0.28F, 1.52F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0)
                        .m_171488_(-0.76F, -1.15F, -0.76F, 1.52F, 0.28F, 1.52F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // Scabbard used for the CLASSIC, ORNATE and CANE styles: a long body, a wider mouth collar
        // at y 0.55, and a narrower tip past 12.80.
        root.m_171599_(
                "sheath_core",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-0.72F, 0.80F, -0.52F, 1.44F, 12.0F, 1.04F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.86F, 0.55F, -0.62F, 1.72F, 0.65F, 1.24F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.61F, 12.80F, -0.44F, 1.22F, 0.75F, 0.88F),
                PartPose.f_171404_);
        // The WIDE counterpart of sheath_core: the body is 1.88 across instead of 1.44, and the
        // collar and tip are also larger.
        root.m_171599_(
                "sheath_wide",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-0.94F, 0.75F, -0.60F, 1.88F, 12.25F, 1.20F)
                        .m_171514_(0, 0)
                        .m_171481_(-1.08F, 0.45F, -0.72F, 2.16F, 0.82F, 1.44F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.80F, 12.85F, -0.52F, 1.60F, 0.95F, 1.04F),
                PartPose.f_171404_);
        // Drawn over sheath_core for ORNATE and CANE. The two side strips are mirrored, covering x
        // -0.83 to -0.63 and 0.63 to 0.83, each 8.90 long from y 2.10, with a cross band at 11.10.
        root.m_171599_(
                "sheath_ornate",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-0.83F, 2.10F, -0.59F, 0.20F, 8.90F, 1.18F)
                        .m_171514_(0, 0)
                        .m_171481_(0.63F, 2.10F, -0.59F, 0.20F, 8.90F, 1.18F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.91F, 11.10F, -0.68F, 1.82F, 0.36F, 1.36F),
                PartPose.f_171404_);
        // Handle used for the CLASSIC and ORNATE styles.
        root.m_171599_(
                "handle_classic",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-2.05F, 0.0F, -0.36F, 4.10F, 0.64F, 0.72F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.58F, -3.65F, -0.58F, 1.16F, 3.65F, 1.16F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.70F, -4.15F, -0.70F, 1.40F, 0.55F, 1.40F),
                PartPose.f_171404_);
        // WIDE handle, with a longer guard (4.90) and a taller grip (4.20) than the classic one.
        root.m_171599_(
                "handle_wide",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-2.45F, -0.05F, -0.48F, 4.90F, 0.82F, 0.96F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.72F, -4.20F, -0.72F, 1.44F, 4.20F, 1.44F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.88F, -4.85F, -0.88F, 1.76F, 0.72F, 1.76F),
                PartPose.f_171404_);
        // The CANE handle has no guard bar. Its top piece reaches from x -0.70 to 2.50, and a
        // short drop at x 1.85 to 2.50 hangs below it to form a hooked head.
        root.m_171599_(
                "handle_cane",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-0.70F, -4.0F, -0.70F, 1.40F, 4.15F, 1.40F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.70F, -4.55F, -0.70F, 3.20F, 0.75F, 1.40F)
                        .m_171514_(0, 0)
                        .m_171481_(1.85F, -4.05F, -0.70F, 0.65F, 1.10F, 1.40F),
                PartPose.f_171404_);
        // Drawn for every waist style in the accent color; the three bands sit 1.07 apart along
        // the grip.
        root.m_171599_(
                "wrap_bands",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-0.66F, -3.42F, -0.66F, 1.32F, 0.25F, 1.32F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.66F, -2.35F, -0.66F, 1.32F, 0.25F, 1.32F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.66F, -1.28F, -0.66F, 1.32F, 0.25F, 1.32F),
                PartPose.f_171404_);
        // Two bands on the scabbard at y 3.10 and 9.65, drawn only for the WIDE and ORNATE styles.
        root.m_171599_(
                "sheath_bands",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-0.84F, 3.10F, -0.64F, 1.68F, 0.30F, 1.28F)
                        .m_171514_(0, 0)
                        .m_171481_(-0.84F, 9.65F, -0.64F, 1.68F, 0.30F, 1.28F),
                PartPose.f_171404_);
        // An empty parent part; its eight children carry all the geometry, and rendering the
        // parent draws them with it.
        PartDefinition sakanadeWheel =
                root.m_171599_("sakanade_wheel", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Places eight bars at 45-degree steps on a circle of radius 1.64 centred on (0, -4.35),
        // the pommel height. For ring_2 the angle is pi/2, which gives x 0 and y -4.35 + 1.64 =
        // -2.71.
        for (int wheelRing = 0; wheelRing < 8; wheelRing++) {
            float angle = (float) (wheelRing * Math.PI / 4.0);
            float radius = 1.64F;
            // The z rotation adds pi/2 to the angle, so each bar lies along the circle's tangent
            // instead of pointing at its centre.
            sakanadeWheel.m_171599_(
                    "ring_" + wheelRing,
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 0)
                            .m_171481_(-0.70F, -0.20F, -0.22F, 1.40F, 0.40F, 0.44F),
                    PartPose.m_171423_(
                            (float) Math.cos(angle) * radius,
                            -4.35F + (float) Math.sin(angle) * radius,
                            0.0F,
                            0.0F,
                            0.0F,
                            angle + ((float) Math.PI / 2.0F)));
        }
        // Another empty parent, holding seventeen children: seven links and ten blade pieces.
        PartDefinition hyorinmaruChain =
                root.m_171599_(
                        "hyorinmaru_chain", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Links alternate between x -0.26 and 0.26 and step 0.55 in y and -0.92 in z each time.
        // Link 6 ends at y -0.70, z -6.47, just short of the blade ring at z -7.25.
        for (int chainLink = 0; chainLink < 7; chainLink++) {
            float side = chainLink % 2 == 0 ? -0.26F : 0.26F;
            hyorinmaruChain.m_171599_(
                    "link_" + chainLink,
                    CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.30F, -0.40F, -0.30F, 0.60F, 0.80F, 0.60F),
                    PartPose.m_171419_(side, -4.0F + chainLink * 0.55F, -0.95F - chainLink * 0.92F));
        }
        // Ten pieces at 36-degree steps (pi/5) close a full ring of radius 1.95 centred at y
        // -0.65, z -7.25. For example, blade_5 sits at x -1.95, y -0.65, and each piece is turned
        // tangent like the wheel bars.
        for (int bladeSegment = 0; bladeSegment < 10; bladeSegment++) {
            float arcAngle = (float) (bladeSegment * Math.PI / 5.0);
            float arcRadius = 1.95F;
            hyorinmaruChain.m_171599_(
                    "blade_" + bladeSegment,
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 0)
                            .m_171481_(-0.78F, -0.28F, -0.24F, 1.56F, 0.56F, 0.48F),
                    PartPose.m_171423_(
                            (float) Math.cos(arcAngle) * arcRadius,
                            -0.65F + (float) Math.sin(arcAngle) * arcRadius,
                            -7.25F,
                            0.0F,
                            0.0F,
                            arcAngle + ((float) Math.PI / 2.0F)));
        }
        // All cubes map their UVs against a 16 by 16 texture.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    /**
     * Called each frame for a rendered player. The back table is checked before the Tensa item,
     * and the Tensa item before the waist table, so an item listed in both tables would only show
     * on the back. An item in none of them draws nothing.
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
            float headPitch) {
        // Nothing is drawn for spectators, invisible or dying players.
        if (player.m_5833_() || player.m_20145_() || player.m_21224_()) {
            return;
        }
        // Every matching call below dereferences the stack without a null check, so get must
        // return a stack for any player.
        ItemStack sheathed = ClientSheathedZanpakutouData.get(player.m_20148_());
        BackProfile back = backProfile(sheathed);
        if (back != null) {
            renderBackBlade(poseStack, buffer, packedLight, player, sheathed, back);
            return;
        }
        // TENSA_ZANGETSU has no profile; its placement and colors are hard-coded in
        // renderTensaSheath.
        if (sheathed.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())) {
            renderTensaSheath(poseStack, buffer, packedLight);
            return;
        }
        WaistProfile waist = waistProfile(sheathed);
        if (waist != null) {
            renderWaistSheath(poseStack, buffer, packedLight, waist);
        }
    }

    /**
     * Checks run in order and the first match wins; null means the item is not worn on the back.
     * Forms of one sword share offset and rotation and differ only in scale, for example ZANGETSU
     * at 0.12 and ZANGETSU_SHIKAI at 0.135.
     */
    private static BackProfile backProfile(ItemStack s) {
        if (s.m_150930_(Bleach_mod.ZANGETSU.get()))
            return new BackProfile(0.0, 0.17, 0.145, 0.0F, 180.0F, 28.0F, 0.12F);
        if (s.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()))
            return new BackProfile(0.0, 0.17, 0.145, 0.0F, 180.0F, 28.0F, 0.135F);
        if (s.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get()))
            return new BackProfile(-0.02, 0.18, 0.19, 0.0F, 180.0F, 32.0F, 0.125F);
        if (s.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get()))
            return new BackProfile(-0.02, 0.18, 0.19, 0.0F, 180.0F, 32.0F, 0.12F);
        if (s.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get()))
            return new BackProfile(0.0, 0.10, 0.12, 0.0F, 180.0F, 29.0F, 0.18F);
        if (s.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get()))
            return new BackProfile(0.0, 0.10, 0.12, 0.0F, 180.0F, 29.0F, 0.18F);
        if (s.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get()))
            return new BackProfile(-0.02, 0.14, 0.105, 0.0F, 180.0F, 25.0F, 0.195F);
        if (s.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()))
            return new BackProfile(-0.02, 0.14, 0.105, 0.0F, 180.0F, 25.0F, 0.205F);
        return null;
    }

    /**
     * Same first-match rule, and null leads to nothing being drawn. Each entry gives a style,
     * per-axis scale and scabbard, accent and grip tints. Only HYORINMARU_SHIKAI and
     * SAKANADE_SHIKAI name an accessory.
     */
    private static WaistProfile waistProfile(ItemStack s) {
        if (s.m_150930_(Bleach_mod.HYORINMARU.get()))
            return waist(SheathStyle.CLASSIC, 0.94F, 0.98F, 0.94F, color(0.08F, 0.18F, 0.28F),
                    color(0.20F, 0.47F, 0.60F), color(0.82F, 0.92F, 0.96F));
        if (s.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get()))
            return waist(SheathStyle.ORNATE, SheathAccessory.HYORINMARU_CHAIN, 1.00F, 1.10F, 1.00F,
                    color(0.05F, 0.15F, 0.25F), color(0.28F, 0.72F, 0.86F), color(0.86F, 0.97F, 1.0F));
        if (s.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get()))
            return waist(SheathStyle.CLASSIC, 0.88F, 0.96F, 0.88F, color(0.88F, 0.90F, 0.94F),
                    color(0.70F, 0.76F, 0.84F), color(1.0F, 1.0F, 1.0F));
        if (s.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get()))
            return waist(SheathStyle.ORNATE, 0.92F, 1.05F, 0.92F, color(0.94F, 0.96F, 1.0F),
                    color(0.56F, 0.74F, 0.92F), color(1.0F, 1.0F, 1.0F));
        if (s.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get()))
            return waist(SheathStyle.ORNATE, 0.98F, 1.12F, 0.98F, color(0.98F, 0.99F, 1.0F),
                    color(0.72F, 0.88F, 1.0F), color(0.93F, 0.98F, 1.0F));
        if (s.m_150930_(Bleach_mod.SAKANADE.get()))
            return waist(SheathStyle.CLASSIC, 0.90F, 0.97F, 0.90F, color(0.44F, 0.18F, 0.08F),
                    color(0.84F, 0.62F, 0.16F), color(0.20F, 0.48F, 0.30F));
        if (s.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get()))
            return waist(SheathStyle.ORNATE, SheathAccessory.SAKANADE_WHEEL, 0.98F, 1.06F, 0.98F,
                    color(0.36F, 0.10F, 0.07F), color(0.90F, 0.66F, 0.12F), color(0.30F, 0.58F, 0.33F));
        if (s.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get()))
            return waist(SheathStyle.CLASSIC, 0.91F, 1.00F, 0.91F, color(0.08F, 0.22F, 0.18F),
                    color(0.70F, 0.76F, 0.62F), color(0.24F, 0.50F, 0.38F));
        if (s.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get()))
            return waist(SheathStyle.ORNATE, 0.95F, 1.04F, 0.95F, color(0.12F, 0.07F, 0.18F),
                    color(0.56F, 0.42F, 0.67F), color(0.28F, 0.52F, 0.42F));
        if (s.m_150930_(Bleach_mod.NOZARASHI.get()))
            return waist(SheathStyle.WIDE, 1.07F, 1.08F, 1.08F, color(0.18F, 0.16F, 0.12F),
                    color(0.72F, 0.60F, 0.24F), color(0.88F, 0.82F, 0.57F));
        if (s.m_150930_(Bleach_mod.RYUJIN_JAKKA.get()))
            return waist(SheathStyle.CANE, 0.96F, 1.05F, 0.96F, color(0.24F, 0.12F, 0.055F),
                    color(0.44F, 0.25F, 0.10F), color(0.18F, 0.08F, 0.025F));
        if (s.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get()))
            return waist(SheathStyle.CLASSIC, 0.95F, 1.04F, 0.95F, color(0.10F, 0.055F, 0.025F),
                    color(0.52F, 0.29F, 0.09F), color(0.34F, 0.13F, 0.035F));
        if (s.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get()))
            return waist(SheathStyle.ORNATE, 1.00F, 1.08F, 1.00F, color(0.09F, 0.025F, 0.012F),
                    color(0.83F, 0.22F, 0.035F), color(0.96F, 0.47F, 0.060F));
        if (s.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get()))
            return waist(SheathStyle.WIDE, 1.02F, 1.10F, 1.02F, color(0.012F, 0.010F, 0.012F),
                    color(0.28F, 0.025F, 0.018F), color(0.52F, 0.080F, 0.025F));
        if (s.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get()))
            return waist(SheathStyle.ORNATE, 0.94F, 1.03F, 0.94F,
                    color(0.018F, 0.055F, 0.045F), color(0.18F, 0.46F, 0.36F),
                    color(0.36F, 0.72F, 0.62F));
        return null;
    }

    /**
     * Shorthand for profiles that have no accessory.
     */
    private static WaistProfile waist(SheathStyle style, float sx, float sy, float sz, Color s,
            Color a, Color g) {
        return waist(style, SheathAccessory.NONE, sx, sy, sz, s, a, g);
    }

    /**
     * Every waist sheath shares the offset (0.30, 0.52, -0.10) and rotations 55, 0, -8, the same
     * numbers renderTensaSheath hard-codes, so changing one set moves the Tensa sheath away from
     * the others. Scales are multiplied by 0.95, so HYORINMARU's 0.94 and 0.98 become about 0.893
     * and 0.931.
     */
    private static WaistProfile waist(SheathStyle style, SheathAccessory accessory, float sx,
            float sy, float sz, Color s, Color a, Color g) {
        return new WaistProfile(style, 0.30, 0.52, -0.10, 55.0F, 0.0F, -8.0F, sx * 0.95F, sy * 0.95F,
                sz * 0.95F, s, a, g, accessory);
    }

    /**
     * Channels act as tints between 0 and 1, as every value in this file is; alpha is added later
     * as 1.0.
     */
    private static Color color(float red, float green, float blue) {
        return new Color(red, green, blue);
    }

    /**
     * Draws the item's own model positioned from the parent model's f_102810_ part, so it follows
     * that part as it moves.
     */
    private void renderBackBlade(
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            AbstractClientPlayer player,
            ItemStack stack,
            BackProfile p) {
        pose.m_85836_();
        this.m_117386_().f_102810_.m_104299_(pose);
        // The offset comes before the rotations and the scale, so it is measured in the body's
        // axes and left unscaled. Scaling first would shrink it, for example 0.17 × 0.12 ≈ 0.02.
        pose.m_85837_(p.x, p.y, p.z);
        // Rotations apply in X, Y, Z order; a different order would change the result for combined
        // values such as rotY 180 with rotZ 28.
        pose.m_252781_(Axis.f_252529_.m_252977_(p.rotX));
        pose.m_252781_(Axis.f_252436_.m_252977_(p.rotY));
        pose.m_252781_(Axis.f_252403_.m_252977_(p.rotZ));
        pose.m_85841_(p.scale, p.scale, p.scale);
        // ItemDisplayContext.NONE means the placement comes from the profile transforms above
        // rather than from a hand or GUI context.
        this.itemRenderer.m_269128_(
                stack,
                ItemDisplayContext.NONE,
                light,
                OverlayTexture.f_118083_,
                pose,
                buffer,
                player.m_9236_(),
                player.m_19879_());
        // Pairs with the call at the start of the method, so later layers see the pose unchanged.
        pose.m_85849_();
    }

    /**
     * Draws the body, ornate overlay, handle, wrap bands, scabbard bands and accessory, in that
     * order, all into one vertex consumer from a single render type on SHEATH_TEXTURE.
     */
    private void renderWaistSheath(
            PoseStack pose, MultiBufferSource buffer, int light, WaistProfile p) {
        pose.m_85836_();
        this.m_117386_().f_102810_.m_104299_(pose);
        pose.m_85837_(p.x, p.y, p.z);
        pose.m_252781_(Axis.f_252529_.m_252977_(p.rotX));
        pose.m_252781_(Axis.f_252436_.m_252977_(p.rotY));
        pose.m_252781_(Axis.f_252403_.m_252977_(p.rotZ));
        // The per-axis scale lets length grow more than width. SODE_NO_SHIRAYUKI_BANKAI's 0.98 and
        // 1.12 become 0.931 across and 1.064 long.
        pose.m_85841_(p.scaleX, p.scaleY, p.scaleZ);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SHEATH_TEXTURE));
        // WIDE uses sheathWide, handleWide and sheathBands. ORNATE uses sheathCore, sheathOrnate,
        // handleClassic and sheathBands. CANE uses sheathCore, sheathOrnate and handleCane.
        // CLASSIC uses only sheathCore and handleClassic.
        ModelPart body = p.style == SheathStyle.WIDE ? sheathWide : sheathCore;
        renderColored(body, pose, vc, light, p.scabbard);
        if (p.style == SheathStyle.ORNATE || p.style == SheathStyle.CANE) {
            renderColored(sheathOrnate, pose, vc, light, p.accent);
        }
        ModelPart handle =
                p.style == SheathStyle.WIDE
                        ? handleWide
                        : (p.style == SheathStyle.CANE ? handleCane : handleClassic);
        renderColored(handle, pose, vc, light, p.grip);
        renderColored(wrapBands, pose, vc, light, p.accent);
        if (p.style == SheathStyle.WIDE || p.style == SheathStyle.ORNATE) {
            renderColored(sheathBands, pose, vc, light, p.accent);
        }
        if (p.accessory == SheathAccessory.SAKANADE_WHEEL) {
            // The wheel always uses a fixed pale grey whatever the profile's colors, while the
            // chain reuses the grip color.
            renderColored(sakanadeWheel, pose, vc, light, color(0.933F, 0.933F, 0.933F));
        } else if (p.accessory == SheathAccessory.HYORINMARU_CHAIN) {
            renderColored(hyorinmaruChain, pose, vc, light, p.grip);
        }
        pose.m_85849_();
    }

    /**
     * Passes the color's three channels with alpha 1.0 and the no-overlay value, so every part
     * drawn through here is tinted the same way.
     */
    private static void renderColored(
            ModelPart part, PoseStack pose, VertexConsumer vc, int light, Color color) {
        part.m_104306_(
                pose,
                vc,
                light,
                OverlayTexture.f_118083_,
                color.red,
                color.green,
                color.blue,
                1.0F);
    }

    /**
     * Uses the waist base placement without the Y rotation (which is 0 there anyway), and scale
     * 0.95 on every axis, the same as a waist profile with scale 1.0. The three tints are
     * near-black, and the wrap is the lightest at 0.12.
     */
    private void renderTensaSheath(
            PoseStack pose, MultiBufferSource buffer, int light) {
        pose.m_85836_();
        this.m_117386_().f_102810_.m_104299_(pose);
        pose.m_85837_(0.30, 0.52, -0.10);
        // Fetching the buffer here does not touch the pose, so its place between the translate and
        // the rotations has no effect on the result.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SHEATH_TEXTURE));
        pose.m_252781_(Axis.f_252529_.m_252977_(55.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(-8.0F));
        pose.m_85841_(0.95F, 0.95F, 0.95F);

        this.tensaScabbard.m_104306_(
                pose,
                vc,
                light,
                OverlayTexture.f_118083_,
                0.018F,
                0.018F,
                0.025F,
                1.0F);
        this.tensaHandle.m_104306_(
                pose,
                vc,
                light,
                OverlayTexture.f_118083_,
                0.035F,
                0.035F,
                0.045F,
                1.0F);
        this.tensaWrap.m_104306_(
                pose,
                vc,
                light,
                OverlayTexture.f_118083_,
                0.120F,
                0.120F,
                0.140F,
                1.0F);

        pose.m_85849_();
    }

    /**
     * An offset in the body part's space, three rotations applied in X, Y, Z order, and one
     * uniform scale.
     */
    private record BackProfile(
            double x,
            double y,
            double z,
            float rotX,
            float rotY,
            float rotZ,
            float scale) {}

    /**
     * Chooses which box parts renderWaistSheath draws for the body, handle and bands.
     */
    private enum SheathStyle {
        CLASSIC,
        ORNATE,
        WIDE,
        CANE
    }

    /**
     * An extra part drawn after the bands; NONE adds nothing.
     */
    private enum SheathAccessory {
        NONE,
        SAKANADE_WHEEL,
        HYORINMARU_CHAIN
    }

    private record Color(float red, float green, float blue) {}

    /**
     * The scabbard tint colors the body, the accent colors the ornate overlay and both band sets,
     * and the grip colors the handle and the chain accessory.
     */
    private record WaistProfile(
            SheathStyle style,
            double x,
            double y,
            double z,
            float rotX,
            float rotY,
            float rotZ,
            float scaleX,
            float scaleY,
            float scaleZ,
            Color scabbard,
            Color accent,
            Color grip,
            SheathAccessory accessory) {}
}
