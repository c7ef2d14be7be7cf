// Stand-in for the host class net.minecraft.client.Minecraft: only what the mod uses (see README, stubs/).
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final BlockEntityWithoutLevelRenderer blockEntityWithoutLevelRenderer =
        new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ClientPacketListener connection = new ClientPacketListener();

    public static Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        // A null screen stays null; the real client swaps in the title screen when no level is
        // loaded.
        f_91080_ = screen;
        if (screen != null) {
            // The GUI size is fixed at 427 by 240 instead of the scaled window size the real
            // client uses.
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public boolean m_91104_() {
        // Always false: the game is never paused here, unlike the real client.
        return false;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    public BlockEntityWithoutLevelRenderer getBlockEntityWithoutLevelRenderer() {
        return blockEntityWithoutLevelRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** Posts the client registration events on the mod bus in the host's order and builds the renderers and item models. */
    public void loadClientResources(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(f_91066_));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(entityModels));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityRenderDispatcher.providers));
        entityRenderDispatcher.createRenderers(new EntityRendererProvider.Context(entityModels, itemRenderer, new ItemInHandRenderer(itemRenderer)));
        modBus.post(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.playerRenderers, entityModels));
        Set<ResourceLocation> additional = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(additional));
        Map<ResourceLocation, BakedModel> models = new LinkedHashMap<>();
        // Each registered item gets a placeholder model under its inventory variant, and each
        // additional id one more, with nothing loaded from resource files.
        for (ResourceLocation id : BuiltInRegistries.f_257033_.keySet()) {
            ModelResourceLocation modelId = new ModelResourceLocation(id.m_135827_(), id.m_135815_(), "inventory");
            models.put(modelId, new SimpleBakedModel(modelId));
        }
        additional.forEach(id -> models.put(id, new SimpleBakedModel(id)));
        modBus.post(new ModelEvent.ModifyBakingResult(models));
        itemRenderer.models.clear();
        itemRenderer.models.putAll(models);
    }

    /** One client tick: ClientTickEvent START, the open screen's tick, ClientTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws one frame of the GUI: the HUD event (RenderGuiEvent.Post) and the open screen. */
    public GuiGraphics renderGui(float partialTick) {
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (f_91080_ != null) {
            // The mouse position is always 0,0 here, unlike the real client, which passes the
            // cursor's scaled coordinates.
            f_91080_.m_88315_(graphics, 0, 0, partialTick);
        }
        return graphics;
    }
}
