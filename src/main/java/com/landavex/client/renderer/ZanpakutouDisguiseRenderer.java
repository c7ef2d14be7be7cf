/*
 * Renders zanpakutou item stacks in one of three ways: as the disguise item stored on the stack,
 * as a Fullbring variant for Zangetsu Shikai or Tensa Zangetsu once the local player's skill level
 * reaches 75, or as the remembered original model. Models reach the renderer only through the
 * static remember methods, which have to run before rendering. Until an item's original model is
 * remembered, its disguise is ignored and nothing is drawn unless a Fullbring variant applies.
 * Every path ends in renderBakedModel, which applies the display-context transforms and feeds each
 * render pass to the item renderer.
 */
package com.landavex.client.renderer;

import com.landavex.Bleach_mod;
import com.landavex.client.ClientPlayerRaceData;
import com.landavex.item.ZanpakutouDisguiseHandler;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraftforge.client.ForgeHooksClient;

public class ZanpakutouDisguiseRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Compared with >=, so a skill level of exactly 75 already selects the Fullbring model and 74
     * does not.
     */
    private static final int FULLBRING_LEVEL = 75;
    /**
     * Created eagerly when the class is first loaded, which runs the private constructor and its
     * two calls on Minecraft.m_91087_().
     */
    public static final ZanpakutouDisguiseRenderer INSTANCE = new ZanpakutouDisguiseRenderer();
    /**
     * Keyed by the item's registry id and filled by rememberOriginalModel; a second put for the
     * same id replaces the earlier model.
     */
    private static final Map<ResourceLocation, BakedModel> ORIGINAL_MODELS = new HashMap<>();
    /**
     * Both stay null until their remember method runs; getSelectedModel checks for null, so a
     * missing variant falls back to the original model.
     */
    private static BakedModel zangetsuShikaiFullbringModel;
    private static BakedModel tensaZangetsuFullbringModel;

    private ZanpakutouDisguiseRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                          MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.m_91087_();

        // --- 1. Look up the ORIGINAL baked model for this zanpakutou ---
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Null when no model was remembered for this id, which blocks the disguise branch and
        // leaves getSelectedModel with a null fallback.
        BakedModel originalModel = ORIGINAL_MODELS.get(id);

        // --- 2. Check if there's a disguise ---
        ItemStack disguiseStack = ZanpakutouDisguiseHandler.getDisguiseStack(stack);

        // Both conditions are needed; a stack with a disguise but no remembered original falls
        // through to 3b, where it draws only if a Fullbring variant applies.
        if (!disguiseStack.m_41619_() && originalModel != null) {
            // --- 3a. Render the DISGUISE item using its own model ---
            BakedModel disguiseModel = minecraft.m_91291_().m_174264_(disguiseStack, minecraft.f_91073_, null, 0);
            // The disguise stack is passed on, not the zanpakutou, so the solid check in
            // renderBakedModel follows the disguise item.
            renderBakedModel(disguiseStack, disguiseModel, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        } else {
            // --- 3b. Render the ORIGINAL model, or a Fullbring variant ---
            BakedModel selectedModel = getSelectedModel(minecraft, stack, originalModel);
            // Null only when no Fullbring variant applies and no original was remembered; nothing
            // is drawn then.
            if (selectedModel != null) {
                renderBakedModel(stack, selectedModel, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
            }
        }
    }

    /**
     * The id must match what BuiltInRegistries.f_257033_ reports for the item, because m_108829_
     * looks the model up the same way.
     */
    public static void rememberOriginalModel(ResourceLocation id, BakedModel model) {
        ORIGINAL_MODELS.put(id, model);
    }

    public static void rememberZangetsuShikaiFullbringModel(BakedModel model) {
        zangetsuShikaiFullbringModel = model;
    }

    public static void rememberTensaZangetsuFullbringModel(BakedModel model) {
        tensaZangetsuFullbringModel = model;
    }

    private static BakedModel getSelectedModel(Minecraft minecraft, ItemStack stack, BakedModel fallback) {
        // Each variant needs all four checks to pass: the matching item, a remembered model, a
        // non-null local player, and a skill level of at least 75 for that player's id. For
        // example, Zangetsu Shikai at level 74 returns the fallback.
        if (stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                && zangetsuShikaiFullbringModel != null
                && minecraft.f_91074_ != null
                && ClientPlayerRaceData.getSkillLevel(minecraft.f_91074_.m_20148_()) >= FULLBRING_LEVEL) {
            return zangetsuShikaiFullbringModel;
        }
        if (stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                && tensaZangetsuFullbringModel != null
                && minecraft.f_91074_ != null
                && ClientPlayerRaceData.getSkillLevel(minecraft.f_91074_.m_20148_()) >= FULLBRING_LEVEL) {
            return tensaZangetsuFullbringModel;
        }
        return fallback;
    }

    private static void renderBakedModel(ItemStack stack, BakedModel model, ItemDisplayContext displayContext,
                                          PoseStack poseStack, MultiBufferSource bufferSource,
                                          int packedLight, int packedOverlay) {
        // Moves to the block centre, lets Forge apply the context's camera transforms and replaces
        // model with the one it returns, then moves back so drawing starts from the corner again.
        poseStack.m_252880_(0.5F, 0.5F, 0.5F);
        model = ForgeHooksClient.handleCameraTransforms(poseStack, model, displayContext, isLeftHand(displayContext));
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);

        // Outside the GUI and fixed contexts, see-through block items (glass, panes) use the non-solid buffer path.
        boolean solid = true;
        if (displayContext != ItemDisplayContext.GUI
                && !displayContext.m_269069_()
                && stack.m_41720_() instanceof BlockItem blockItem) {
            Block block = blockItem.m_40614_();
            // Blocks that extend HalfTransparentBlock or StainedGlassPaneBlock count as non-solid;
            // other block items and all non-block items stay solid.
            solid = !(block instanceof HalfTransparentBlock) && !(block instanceof StainedGlassPaneBlock);
        }

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        // Each render pass is drawn once per render type it reports. The solid flag chooses
        // between m_115222_ and m_115211_ for the vertex consumer, and both receive the stack's
        // m_41790_() value.
        for (BakedModel renderPass : model.getRenderPasses(stack, solid)) {
            for (RenderType renderType : renderPass.getRenderTypes(stack, solid)) {
                VertexConsumer vertexConsumer = solid
                        ? ItemRenderer.m_115222_(bufferSource, renderType, true, stack.m_41790_())
                        : ItemRenderer.m_115211_(bufferSource, renderType, true, stack.m_41790_());
                itemRenderer.m_115189_(renderPass, stack, packedLight, packedOverlay, poseStack, vertexConsumer);
            }
        }
    }

    private static boolean isLeftHand(ItemDisplayContext displayContext) {
        // Only the two left-hand contexts count; every other context, GUI included, is treated as
        // right-handed.
        return displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }
}
