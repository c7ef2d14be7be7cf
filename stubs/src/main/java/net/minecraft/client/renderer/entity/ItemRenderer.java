// Stand-in for the host class net.minecraft.client.renderer.entity.ItemRenderer: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ItemRenderer {
    public final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    public final List<BakedModel> renderedModels = new ArrayList<>();

    /**
     * Level, entity and seed are ignored here and no item overrides apply, unlike the game.
     */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        BakedModel model = id == null ? null : models.get(new ModelResourceLocation(id.m_135827_(), id.m_135815_(), "inventory"));
        return model != null ? model : SimpleBakedModel.MISSING;
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                          MultiBufferSource buffer, Level level, int seed) {
        if (stack.m_41619_()) {
            return;
        }
        BakedModel model = m_174264_(stack, level, null, seed);
        poseStack.m_85836_();
        if (model.m_7521_()) {
            IClientItemExtensions.of(stack).getCustomRenderer().m_108829_(stack, context, poseStack, buffer, light, overlay);
        } else {
            model = ForgeHooksClient.handleCameraTransforms(poseStack, model, context, false);
            for (BakedModel pass : model.getRenderPasses(stack, true)) {
                for (RenderType type : pass.getRenderTypes(stack, true)) {
                    m_115189_(pass, stack, light, overlay, poseStack, m_115222_(buffer, type, true, stack.m_41790_()));
                }
            }
        }
        poseStack.m_85849_();
    }

    /**
     * Nothing is drawn here: the model is only appended to renderedModels, unlike the game, which
     * emits its quads.
     */
    public void m_115189_(BakedModel model, ItemStack stack, int light, int overlay, PoseStack poseStack, VertexConsumer consumer) {
        renderedModels.add(model);
    }

    /**
     * Both flags are ignored, so no glint is ever added, unlike the game.
     */
    public static VertexConsumer m_115222_(MultiBufferSource buffer, RenderType type, boolean noEntity, boolean foil) {
        return buffer.m_6299_(type);
    }

    public static VertexConsumer m_115211_(MultiBufferSource buffer, RenderType type, boolean noEntity, boolean foil) {
        return buffer.m_6299_(type);
    }
}
