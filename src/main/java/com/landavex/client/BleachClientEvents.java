/*
 * Client-side glue for the mod, in two parts. During loading, the outer class registers key
 * mappings, entity renderers, model layer definitions and extra player render layers, and it wraps
 * several zanpakutou item models in a disguise-aware baked model. At run time, the nested
 * ForgeClientEvents class counts down the cooldown and confusion counters on every tick and turns
 * key presses into packets for the server, gating them on race data, held items and cooldowns. It
 * also draws the HUD bars and cooldown text, inverts movement while confused, and hides certain
 * players. Static fields hold the cooldowns, labels and camera-lock scene; the public setters
 * write them, and the tick and render handlers read them.
 */
package com.landavex.client;

import com.landavex.BleachGameRules;
import com.landavex.Bleach_mod;
import com.landavex.client.model.AdjuchasModel;
import com.landavex.client.model.GillianModel;
import com.landavex.client.model.HollowModel;
import com.landavex.client.model.HollowVariantModel;
import com.landavex.client.model.IchigoVastoLordeModel;
import com.landavex.client.model.LegacySpiritModel;
import com.landavex.client.model.UlquiorraModel;
import com.landavex.client.model.VastoLordeModel;
import com.landavex.client.renderer.AdjuchasRenderer;
import com.landavex.client.renderer.ArrancarHoleLayer;
import com.landavex.client.renderer.BankaiOutfitLayer;
import com.landavex.client.renderer.BankaiTrialSpiritRenderer;
import com.landavex.client.renderer.GargantaRenderer;
import com.landavex.client.renderer.GillianRenderer;
import com.landavex.client.renderer.HogyokuButterflyLayer;
import com.landavex.client.renderer.HogyokuFusionLayer;
import com.landavex.client.renderer.HogyokuMonsterLayer;
import com.landavex.client.renderer.HollowPlayerModelLayer;
import com.landavex.client.renderer.HollowRenderer;
import com.landavex.client.renderer.HollowVariantRenderer;
import com.landavex.client.renderer.HyorinmaruBankaiArmorLayer;
import com.landavex.client.renderer.HyorinmaruSpiritRenderer;
import com.landavex.client.renderer.IceBankaiSkinLayer;
import com.landavex.client.renderer.IchigoRenderer;
import com.landavex.client.renderer.IchigoVastoLordeHeadLayer;
import com.landavex.client.renderer.KyokaPlayerCloneRenderer;
import com.landavex.client.renderer.LowHealthHollowMaskLayer;
import com.landavex.client.renderer.MurcielagoLanceRenderer;
import com.landavex.client.renderer.MurcielagoResurreccionLayer;
import com.landavex.client.renderer.NozarashiBankaiSkinLayer;
import com.landavex.client.renderer.NozarashiSpiritRenderer;
import com.landavex.client.renderer.RukiaRenderer;
import com.landavex.client.renderer.RyujinJakkaSpiritRenderer;
import com.landavex.client.renderer.SakanadeSpiritRenderer;
import com.landavex.client.renderer.SenkaimonRenderer;
import com.landavex.client.renderer.SheathedZanpakutouLayer;
import com.landavex.client.renderer.ShinigamiRenderer;
import com.landavex.client.renderer.SoulChainLayer;
import com.landavex.client.renderer.UlquiorraRenderer;
import com.landavex.client.renderer.VastoLordeRenderer;
import com.landavex.client.renderer.WanderingSoulRenderer;
import com.landavex.client.renderer.YamamotoRenderer;
import com.landavex.client.renderer.ZangetsuSpiritRenderer;
import com.landavex.client.renderer.ZanpakutouDisguiseBakedModel;
import com.landavex.client.renderer.ZanpakutouDisguiseRenderer;
import com.landavex.entity.GetsugaTenshouEntity;
import com.landavex.item.ZanpakutouDisguiseHandler;
import com.landavex.network.ActivateMaskPacket;
import com.landavex.network.ApplyZanpakutouDisguisePacket;
import com.landavex.network.AwakeZangetsuPacket;
import com.landavex.network.BleachNetwork;
import com.landavex.network.CastGetsugaPacket;
import com.landavex.network.ChangeSkillPacket;
import com.landavex.network.DimensionKeyPacket;
import com.landavex.network.OpenMeditationScreenPacket;
import com.landavex.network.RequestBleachMenuStatsPacket;
import com.landavex.network.SetReiatsuChargingPacket;
import com.landavex.network.SheatheZanpakutouPacket;
import com.landavex.network.UseSkillPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Subscribed to the mod event bus on the client only, so the registration handlers below run once
 * during loading. The static fields are the client's shared state: the public setters write them,
 * and ForgeClientEvents decrements and reads them.
 */
@Mod.EventBusSubscriber(modid = "bleach_mod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BleachClientEvents {
    /**
     * Inventory model paths that wrapZanpakutouModels replaces with a
     * ZanpakutouDisguiseBakedModel. Each entry serves as both the model path and the item id under
     * bleach_mod. An entry whose baked model is absent from the map is skipped.
     */
    private static final String[] ZANPAKUTOU_MODEL_PATHS = {
        "kyoka_suigetsu",
        "kyoka_suigetsu_shikai",
        "zangetsu_shikai",
        "tensa_zangetsu",
        "zangetsu_dangai"
    };

    /**
     * Charging state most recently sent to the server. onClientTick sends SetReiatsuChargingPacket
     * only when the current state differs from this value, so holding the key sends one packet on
     * press and one on release instead of one per tick.
     */
    private static boolean wasChargingReiatsu;

    /**
     * Remaining ticks of the shared cooldown that gates the Getsuga key, the burst ability and the
     * heavy ability. Kyoka shikai's heavy ability is exempt. The count drops by one per tick while
     * m_91104_ is false and is shown rounded up to whole seconds.
     */
    private static int getsugaCooldownTicks;
    /**
     * Remaining ticks before the USE_SKILL key may send again. This counter has no effect on any
     * other key.
     */
    private static int useSkillCooldownTicks;
    /**
     * Remaining ticks before ACTIVATE_MASK may send an activation. A press while m_6144_ is true
     * sends a deactivation and ignores this counter.
     */
    private static int activateMaskCooldownTicks;
    /**
     * Ticks left of movement inversion in onMovementInputUpdate. Unlike the three cooldowns, this
     * counter keeps running when the COOLDOWNS_ENABLED rule is off; it only stops while m_91104_
     * is true.
     */
    private static int sakanadeConfusionTicks;
    /**
     * HUD label for the Getsuga cooldown line. It resets to this default only when the ticks are
     * set to zero, the rule is off or there is no player. A countdown that reaches zero on its own
     * keeps the last label, but the line is hidden at zero anyway.
     */
    private static String getsugaCooldownLabel = "Getsuga Tenshou";
    private static String useSkillCooldownLabel = "Use Skill";
    /**
     * Id of the entity the camera is locked onto. -1 means no scene is active;
     * updateZangetsuSceneLook restores -1 once the ticks run out.
     */
    private static int zangetsuSceneEntityId = -1;
    /**
     * Remaining ticks of the camera lock. Each client tick that has a player consumes one, whether
     * or not the entity is found.
     */
    private static int zangetsuSceneTicks;

    /**
     * Only static handlers and state live here, so no instance is ever needed.
     */
    private BleachClientEvents() {
    }

    /**
     * Adds every mapping that onClientTick polls to the key settings. A mapping left out here
     * would have no binding to read.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(BleachKeyMappings.GETSUGA_TENSHOU);
        event.register(BleachKeyMappings.CHARGE_REIATSU);
        event.register(BleachKeyMappings.ZANPAKUTOU_ABILITY_2);
        event.register(BleachKeyMappings.ZANPAKUTOU_ABILITY_3);
        event.register(BleachKeyMappings.AWAKE);
        event.register(BleachKeyMappings.USE_SKILL);
        event.register(BleachKeyMappings.CHANGE_SKILL);
        event.register(BleachKeyMappings.ACTIVATE_MASK);
        event.register(BleachKeyMappings.OPEN_MENU);
        event.register(BleachKeyMappings.DIMENSION_KEY);
        event.register(BleachKeyMappings.MEDITATE);
        event.register(BleachKeyMappings.SHEATHE_ZANPAKUTOU);
    }

    /**
     * Negative input clamps to zero. The label is reset only at zero, so a positive call through
     * this overload keeps whatever label an earlier call set.
     */
    public static void setGetsugaCooldownTicks(int cooldownTicks) {
        getsugaCooldownTicks = Math.max(0, cooldownTicks);
        if (getsugaCooldownTicks <= 0) {
            getsugaCooldownLabel = "Getsuga Tenshou";
        }
    }

    /**
     * The label changes only when the clamped ticks are positive and the label is non-blank. For
     * example, (100, null) or (100, "  ") sets 100 ticks and keeps the old label, while (0,
     * "Burst") restores the default label.
     */
    public static void setGetsugaCooldownTicks(int cooldownTicks, String cooldownLabel) {
        getsugaCooldownTicks = Math.max(0, cooldownTicks);
        if (getsugaCooldownTicks <= 0) {
            getsugaCooldownLabel = "Getsuga Tenshou";
        } else if (cooldownLabel != null && !cooldownLabel.isBlank()) {
            getsugaCooldownLabel = cooldownLabel;
        }
    }

    /**
     * Clamps negative input to zero. No label is involved because the HUD text for this cooldown
     * is fixed.
     */
    public static void setActivateMaskCooldownTicks(int cooldownTicks) {
        activateMaskCooldownTicks = Math.max(0, cooldownTicks);
    }

    /**
     * Follows the same label rules as the two-argument Getsuga setter: it resets to the default at
     * zero and updates only for a positive tick count with a non-blank label.
     */
    public static void setUseSkillCooldownTicks(int cooldownTicks, String cooldownLabel) {
        useSkillCooldownTicks = Math.max(0, cooldownTicks);
        if (useSkillCooldownTicks <= 0) {
            useSkillCooldownLabel = "Use Skill";
        } else if (cooldownLabel != null && !cooldownLabel.isBlank()) {
            useSkillCooldownLabel = cooldownLabel;
        }
    }

    /**
     * Clamps to zero, so any value of 0 or below ends the inversion on the next input update.
     */
    public static void setSakanadeConfusionTicks(int confusionTicks) {
        sakanadeConfusionTicks = Math.max(0, confusionTicks);
    }

    /**
     * Starts the camera lock by storing the target id and duration; updateZangetsuSceneLook then
     * applies it each tick. A duration of 0 or less clears the scene on the next tick. An open
     * MeditationScreen is closed by setting the screen to null; any other screen stays open.
     */
    public static void startZangetsuScene(int entityId, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        zangetsuSceneEntityId = entityId;
        zangetsuSceneTicks = Math.max(0, durationTicks);
        if (minecraft.f_91080_ instanceof MeditationScreen) {
            minecraft.m_91152_(null);
        }
    }

    /**
     * Binds each entity type to a renderer factory. GETSUGA_TENSHOU uses the nested
     * InvisibleGetsugaRenderer, and BANKAI_TRIAL_SWORD is drawn as a thrown item at scale 1.35.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Bleach_mod.GETSUGA_TENSHOU.get(), InvisibleGetsugaRenderer::new);
        event.registerEntityRenderer(Bleach_mod.MURCIELAGO_LANCE.get(), MurcielagoLanceRenderer::new);
        event.registerEntityRenderer(Bleach_mod.BANKAI_TRIAL_SPIRIT.get(), BankaiTrialSpiritRenderer::new);
        event.registerEntityRenderer(Bleach_mod.BANKAI_TRIAL_SWORD.get(),
            context -> new ThrownItemRenderer<>(context, 1.35F, true));
        event.registerEntityRenderer(Bleach_mod.HOLLOW.get(), HollowRenderer::new);
        // Both hollow variants share HollowVariantRenderer and differ only in model layer, texture
        // and the trailing float (0.75 here, 0.55 for the stalker). The layers must match those
        // registered in registerLayerDefinitions.
        event.registerEntityRenderer(Bleach_mod.HOLLOW_BRUTE.get(),
            context -> new HollowVariantRenderer<>(context, HollowVariantModel.BRUTE_LAYER,
                new ResourceLocation("bleach_mod", "textures/entity/hollow_brute.png"), 0.75F));
        event.registerEntityRenderer(Bleach_mod.HOLLOW_STALKER.get(),
            context -> new HollowVariantRenderer<>(context, HollowVariantModel.STALKER_LAYER,
                new ResourceLocation("bleach_mod", "textures/entity/hollow_stalker.png"), 0.55F));
        event.registerEntityRenderer(Bleach_mod.ADJUCHAS.get(), AdjuchasRenderer::new);
        event.registerEntityRenderer(Bleach_mod.VASTO_LORDE.get(), VastoLordeRenderer::new);
        event.registerEntityRenderer(Bleach_mod.GILLIAN.get(), GillianRenderer::new);
        event.registerEntityRenderer(Bleach_mod.ULQUIORRA.get(), UlquiorraRenderer::new);
        event.registerEntityRenderer(Bleach_mod.ICHIGO.get(), IchigoRenderer::new);
        event.registerEntityRenderer(Bleach_mod.RUKIA.get(), RukiaRenderer::new);
        event.registerEntityRenderer(Bleach_mod.SHINIGAMI.get(), ShinigamiRenderer::new);
        // The distributor type reuses the plain shinigami renderer rather than having its own.
        event.registerEntityRenderer(Bleach_mod.DISTRIBUTOR_SHINIGAMI.get(), ShinigamiRenderer::new);
        event.registerEntityRenderer(Bleach_mod.WANDERING_SOUL.get(), WanderingSoulRenderer::new);
        event.registerEntityRenderer(Bleach_mod.YAMAMOTO.get(), YamamotoRenderer::new);
        event.registerEntityRenderer(Bleach_mod.KYOKA_PLAYER_CLONE.get(), KyokaPlayerCloneRenderer::new);
        event.registerEntityRenderer(Bleach_mod.ZANGETSU_SPIRIT.get(), ZangetsuSpiritRenderer::new);
        event.registerEntityRenderer(Bleach_mod.HYORINMARU_SPIRIT.get(), HyorinmaruSpiritRenderer::new);
        event.registerEntityRenderer(Bleach_mod.SAKANADE_SPIRIT.get(), SakanadeSpiritRenderer::new);
        event.registerEntityRenderer(Bleach_mod.NOZARASHI_SPIRIT.get(), NozarashiSpiritRenderer::new);
        event.registerEntityRenderer(Bleach_mod.RYUJIN_JAKKA_SPIRIT.get(), RyujinJakkaSpiritRenderer::new);
        event.registerEntityRenderer(Bleach_mod.SENKAIMON.get(), SenkaimonRenderer::new);
        event.registerEntityRenderer(Bleach_mod.GARGANTA.get(), GargantaRenderer::new);
    }

    /**
     * Maps each layer location to its factory. addPlayerLayers later looks up the hyorinmaru
     * armor, soul chain and sheathed zanpakutou parts by these same locations, so each of those
     * needs an entry here.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(UlquiorraModel.LAYER_LOCATION, UlquiorraModel::createBodyLayer);
        event.registerLayerDefinition(HollowModel.LAYER_LOCATION, HollowModel::createBodyLayer);
        event.registerLayerDefinition(AdjuchasModel.LAYER_LOCATION, AdjuchasModel::createBodyLayer);
        event.registerLayerDefinition(VastoLordeModel.LAYER_LOCATION, VastoLordeModel::createBodyLayer);
        event.registerLayerDefinition(IchigoVastoLordeModel.LAYER_LOCATION, IchigoVastoLordeModel::createBodyLayer);
        event.registerLayerDefinition(ArrancarHoleLayer.LAYER_LOCATION, ArrancarHoleLayer::createBodyLayer);
        event.registerLayerDefinition(MurcielagoResurreccionLayer.LAYER_LOCATION,
            MurcielagoResurreccionLayer::createBodyLayer);
        event.registerLayerDefinition(HyorinmaruBankaiArmorLayer.LAYER_LOCATION,
            HyorinmaruBankaiArmorLayer::createBodyLayer);
        event.registerLayerDefinition(HogyokuButterflyLayer.LAYER_LOCATION,
            HogyokuButterflyLayer::createBodyLayer);
        event.registerLayerDefinition(HogyokuMonsterLayer.LAYER_LOCATION, HogyokuMonsterLayer::createBodyLayer);
        event.registerLayerDefinition(GillianModel.LAYER_LOCATION, GillianModel::createBodyLayer);
        // One model class supplies two layers through separate factories. The renderer factories
        // above must pair each layer with its matching texture.
        event.registerLayerDefinition(HollowVariantModel.BRUTE_LAYER, HollowVariantModel::createBruteLayer);
        event.registerLayerDefinition(HollowVariantModel.STALKER_LAYER, HollowVariantModel::createStalkerLayer);
        event.registerLayerDefinition(LegacySpiritModel.LAYER_LOCATION, LegacySpiritModel::createBodyLayer);
        event.registerLayerDefinition(SoulChainLayer.LAYER_LOCATION, SoulChainLayer::createBodyLayer);
        event.registerLayerDefinition(SheathedZanpakutouLayer.LAYER_LOCATION, SheathedZanpakutouLayer::createBodyLayer);
    }

    /**
     * Runs once for each player skin name and appends the same layers, in the same order, to every
     * non-null skin renderer. A skin whose renderer is null gets no layers. Three layers receive
     * model parts looked up by the locations registered in registerLayerDefinitions.
     */
    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (String skinName : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skinName);
            if (renderer != null) {
                renderer.m_115326_(new BankaiOutfitLayer(renderer));
                renderer.m_115326_(new HollowPlayerModelLayer(renderer));
                renderer.m_115326_(new ArrancarHoleLayer(renderer));
                renderer.m_115326_(new MurcielagoResurreccionLayer(renderer));
                renderer.m_115326_(new IceBankaiSkinLayer(renderer));
                renderer.m_115326_(new HyorinmaruBankaiArmorLayer(renderer,
                    event.getEntityModels().m_171103_(HyorinmaruBankaiArmorLayer.LAYER_LOCATION)));
                renderer.m_115326_(new NozarashiBankaiSkinLayer(renderer));
                renderer.m_115326_(new LowHealthHollowMaskLayer(renderer));
                renderer.m_115326_(new HogyokuFusionLayer(renderer));
                renderer.m_115326_(new HogyokuButterflyLayer(renderer));
                renderer.m_115326_(new HogyokuMonsterLayer(renderer));
                // The head layer takes a predicate rather than reading race data itself. The
                // predicate checks ClientPlayerRaceData by the rendered player's m_20148_ value
                // each time it is asked.
                renderer.m_115326_(new IchigoVastoLordeHeadLayer<>(renderer,
                    player -> ClientPlayerRaceData.isIchigoVastoLorde(player.m_20148_())));
                renderer.m_115326_(new SoulChainLayer(renderer,
                    event.getEntityModels().m_171103_(SoulChainLayer.LAYER_LOCATION)));
                renderer.m_115326_(new SheathedZanpakutouLayer(renderer,
                    event.getEntityModels().m_171103_(SheathedZanpakutouLayer.LAYER_LOCATION)));
            }
        }
    }

    /**
     * Requests two extra inventory models so they are baked and present in the model map that
     * wrapZanpakutouModels reads.
     */
    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(new ModelResourceLocation("bleach_mod", "zangetsu_shikai_fullbring", "inventory"));
        event.register(new ModelResourceLocation("bleach_mod", "tensa_zangetsu_fullbring", "inventory"));
    }

    /**
     * Runs on the baked model map. The two fullbring models go to ZanpakutouDisguiseRenderer, and
     * each path's original model is recorded by item id and replaced in the map by a
     * ZanpakutouDisguiseBakedModel wrapping it.
     */
    @SubscribeEvent
    public static void wrapZanpakutouModels(ModelEvent.ModifyBakingResult event) {
        ModelResourceLocation fullbringModelId = new ModelResourceLocation("bleach_mod",
            "zangetsu_shikai_fullbring", "inventory");
        BakedModel fullbringModel = event.getModels().get(fullbringModelId);
        // The lookup yields null when the model did not bake. In that case nothing is handed over
        // and the remaining steps still run.
        if (fullbringModel != null) {
            ZanpakutouDisguiseRenderer.rememberZangetsuShikaiFullbringModel(fullbringModel);
        }
        ModelResourceLocation tensaFullbringModelId = new ModelResourceLocation("bleach_mod",
            "tensa_zangetsu_fullbring", "inventory");
        BakedModel tensaFullbringModel = event.getModels().get(tensaFullbringModelId);
        if (tensaFullbringModel != null) {
            ZanpakutouDisguiseRenderer.rememberTensaZangetsuFullbringModel(tensaFullbringModel);
        }
        for (String path : ZANPAKUTOU_MODEL_PATHS) {
            ModelResourceLocation modelId = new ModelResourceLocation("bleach_mod", path, "inventory");
            BakedModel original = event.getModels().get(modelId);
            // Skips missing models, and skips entries that are already wrappers so a wrapper never
            // wraps another wrapper and the stored original remains the unwrapped model.
            if (original != null && !(original instanceof ZanpakutouDisguiseBakedModel)) {
                ResourceLocation itemId = new ResourceLocation("bleach_mod", path);
                ZanpakutouDisguiseRenderer.rememberOriginalModel(itemId, original);
                event.getModels().put(modelId, new ZanpakutouDisguiseBakedModel(original));
            }
        }
    }

    /**
     * No bus is named, so this class subscribes to the default game event bus. Its handlers read
     * and write the outer class's static fields directly.
     */
    @Mod.EventBusSubscriber(modid = "bleach_mod", value = Dist.CLIENT)
    public static final class ForgeClientEvents {
        private ForgeClientEvents() {
        }

        /**
         * Only the END phase is handled, so counters drop once per tick rather than twice. The
         * order is: reset when there is no player, count down, update the camera lock, drain each
         * key's pending presses, then sync the reiatsu charging state.
         */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            Player player = minecraft.f_91074_;

            // With no local player, all cooldowns, labels, confusion and the charging flag are
            // cleared, so nothing carries into the next world. After rejoining while
            // CHARGE_REIATSU is held, the charge packet is therefore sent again.
            if (player == null) {
                getsugaCooldownTicks = 0;
                getsugaCooldownLabel = "Getsuga Tenshou";
                useSkillCooldownTicks = 0;
                useSkillCooldownLabel = "Use Skill";
                activateMaskCooldownTicks = 0;
                sakanadeConfusionTicks = 0;
                wasChargingReiatsu = false;
                return;
            }

            // With the rule off, the cooldowns are zeroed on every tick, so values pushed by the
            // setters never block a key and never show on the HUD. areCooldownsEnabled treats a
            // null world as rule on.
            boolean cooldownsEnabled = areCooldownsEnabled();
            if (!cooldownsEnabled) {
                getsugaCooldownTicks = 0;
                getsugaCooldownLabel = "Getsuga Tenshou";
                useSkillCooldownTicks = 0;
                useSkillCooldownLabel = "Use Skill";
                activateMaskCooldownTicks = 0;
            }
            // Each counter drops one per tick only while m_91104_ is false, so cooldowns freeze
            // rather than expire while it is true. At 20 ticks per displayed second, 60 ticks
            // shows 3s.
            if (cooldownsEnabled && getsugaCooldownTicks > 0 && !minecraft.m_91104_()) {
                getsugaCooldownTicks--;
            }
            if (cooldownsEnabled && useSkillCooldownTicks > 0 && !minecraft.m_91104_()) {
                useSkillCooldownTicks--;
            }
            if (cooldownsEnabled && activateMaskCooldownTicks > 0 && !minecraft.m_91104_()) {
                activateMaskCooldownTicks--;
            }
            // The confusion countdown ignores the cooldown rule and is checked separately from the
            // three cooldowns.
            if (sakanadeConfusionTicks > 0 && !minecraft.m_91104_()) {
                sakanadeConfusionTicks--;
            }
            // The camera lock is applied before key handling, so any cast sent below this tick
            // uses the already-locked m_20154_ direction.
            updateZangetsuSceneLook(minecraft, player);

            // The loop runs once per pending press, so two presses queued in one tick are each
            // handled; continue moves on to the next press. Each press takes the first matching
            // branch: blocked by hotkey permission, disguise screen, apply a pending selection,
            // apply an existing disguise, or cast.
            while (BleachKeyMappings.GETSUGA_TENSHOU.m_90859_()) {
                if (!canUseZanpakutouHotkeys(player)) {
                    continue;
                }
                // While m_6144_ is true, the press can only open the disguise screen, and only
                // when Kyoka is in a hand. It never casts, even when a castable blade is held.
                if (player.m_6144_()) {
                    if (getDisguiseHand(player) != null) {
                        ZanpakutouDisguiseSelectionScreen.open();
                    }
                    continue;
                }
                // A pending selection takes priority over casting. The press is used up even when
                // consumeSelectedBlock returns null, in which case nothing is sent.
                if (ZanpakutouDisguiseSelectionScreen.hasPendingSelection() && getDisguiseHand(player) != null) {
                    ResourceLocation blockId = ZanpakutouDisguiseSelectionScreen.consumeSelectedBlock();
                    if (blockId != null) {
                        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(),
                            new ApplyZanpakutouDisguisePacket(blockId));
                    }
                    continue;
                }
                InteractionHand disguiseHand = getDisguiseHand(player);
                // When the held Kyoka already carries a disguise stack (m_41619_ false), the press
                // sends the true form of ApplyZanpakutouDisguisePacket instead of casting.
                if (disguiseHand != null && !ZanpakutouDisguiseHandler.getDisguiseStack(player.m_21120_(disguiseHand)).m_41619_()) {
                    BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(),
                        new ApplyZanpakutouDisguisePacket(true));
                    continue;
                }
                // The main hand wins when both hands hold a castable item. The client only skips
                // sending while the counter is above zero; nothing in this press changes the
                // counter, which is altered only through the setters.
                InteractionHand castingHand = getGetsugaCastingHand(player);
                if (castingHand != null) {
                    if (!cooldownsEnabled || getsugaCooldownTicks <= 0) {
                        player.m_6674_(castingHand);
                        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(),
                            new CastGetsugaPacket(player.m_20154_()));
                    }
                }
            }

            // The burst ability shares the Getsuga counter, so a running Getsuga cooldown also
            // blocks it. It uses its own hand lookup, which currently accepts the same item set.
            while (BleachKeyMappings.ZANPAKUTOU_ABILITY_2.m_90859_()) {
                if (!canUseZanpakutouHotkeys(player)) {
                    continue;
                }
                InteractionHand castingHand = getAbilityCastingHand(player);
                if (castingHand != null && (!cooldownsEnabled || getsugaCooldownTicks <= 0)) {
                    player.m_6674_(castingHand);
                    BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(),
                        new CastGetsugaPacket(player.m_20154_(), CastGetsugaPacket.AttackType.BURST));
                }
            }

            // When ClientPlayerRaceData reports Mugetsu, HEAVY is sent with no casting hand, no
            // cooldown check and no m_6674_ call.
            while (BleachKeyMappings.ZANPAKUTOU_ABILITY_3.m_90859_()) {
                if (!canUseZanpakutouHotkeys(player)) {
                    continue;
                }
                if (ClientPlayerRaceData.isMugetsu(player.m_20148_())) {
                    BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(),
                        new CastGetsugaPacket(player.m_20154_(), CastGetsugaPacket.AttackType.HEAVY));
                    continue;
                }
                InteractionHand castingHand = getHeavyAbilityCastingHand(player);
                // With the rule on, a counter above zero blocks the heavy ability unless the
                // chosen hand holds Kyoka shikai. Example: 40 ticks left with Kyoka shikai in the
                // main hand still sends HEAVY.
                if (castingHand != null) {
                    // Kyoka Suigetsu's shikai ignores the shared cooldown for its heavy ability
                    if (!isKyokaShikai(player.m_21120_(castingHand)) && cooldownsEnabled && getsugaCooldownTicks > 0) {
                        continue;
                    }
                    player.m_6674_(castingHand);
                    BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(),
                        new CastGetsugaPacket(player.m_20154_(), CastGetsugaPacket.AttackType.HEAVY));
                }
            }

            // m_6144_ selects reverse. A press passes when the player holds a sealed Hogyoku
            // (forward only), is an Arrancar holding a Murcielago stage that can move that way, or
            // passes the general hotkey check; getAwakeHand must then also find a matching item.
            // Example: an Arrancar holding MURCIELAGO_SEALED with m_6144_ false sends
            // AwakeZangetsuPacket(false). No cooldown applies.
            while (BleachKeyMappings.AWAKE.m_90859_()) {
                boolean reverseAwake = player.m_6144_();
                boolean releasingHogyoku = !reverseAwake && isHoldingSealedHogyoku(player);
                boolean releasingMurcielago = ClientPlayerRaceData.isArrancar(player.m_20148_())
                    && isHoldingReleasableMurcielago(player, reverseAwake);
                if (releasingHogyoku || releasingMurcielago || canUseZanpakutouHotkeys(player)) {
                    if (getAwakeHand(player, reverseAwake) != null) {
                        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new AwakeZangetsuPacket(reverseAwake));
                    }
                }
            }
            // Requires a race. A deactivation (m_6144_ true) is always sent, while an activation
            // waits for the mask counter when the rule is on.
            while (BleachKeyMappings.ACTIVATE_MASK.m_90859_()) {
                if (ClientPlayerRaceData.hasRace(player.m_20148_())) {
                    boolean deactivateMask = player.m_6144_();
                    if (deactivateMask || !cooldownsEnabled || activateMaskCooldownTicks <= 0) {
                        BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new ActivateMaskPacket(deactivateMask));
                    }
                }
            }
            // Requires a race. The press is dropped while the use-skill counter is above zero with
            // the rule on; otherwise it sends the m_20154_ vector.
            while (BleachKeyMappings.USE_SKILL.m_90859_()) {
                if (ClientPlayerRaceData.hasRace(player.m_20148_())) {
                    if (cooldownsEnabled && useSkillCooldownTicks > 0) {
                        continue;
                    }
                    BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new UseSkillPacket(player.m_20154_()));
                }
            }
            // Requires a race. The m_6144_ flag is passed to the server as is.
            while (BleachKeyMappings.CHANGE_SKILL.m_90859_()) {
                if (ClientPlayerRaceData.hasRace(player.m_20148_())) {
                    BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new ChangeSkillPacket(player.m_6144_()));
                }
            }
            // Requires a race. The client only requests stats here and opens nothing itself.
            while (BleachKeyMappings.OPEN_MENU.m_90859_()) {
                if (ClientPlayerRaceData.hasRace(player.m_20148_())) {
                    BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new RequestBleachMenuStatsPacket());
                }
            }
            // Requires a race. The m_6144_ flag is forwarded in the packet.
            while (BleachKeyMappings.DIMENSION_KEY.m_90859_()) {
                if (ClientPlayerRaceData.hasRace(player.m_20148_())) {
                    BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new DimensionKeyPacket(player.m_6144_()));
                }
            }
            // Unlike the other keys, meditate and sheathe have no race or hotkey gate, so every
            // press sends a packet.
            while (BleachKeyMappings.MEDITATE.m_90859_()) {
                BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new OpenMeditationScreenPacket());
            }
            while (BleachKeyMappings.SHEATHE_ZANPAKUTOU.m_90859_()) {
                BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new SheatheZanpakutouPacket(player.m_6144_()));
            }

            // The charge key is polled for its current held state through m_90857_ rather than
            // drained press by press. Losing the race while the key is held turns the state false,
            // which sends a stop.
            boolean chargingReiatsu = ClientPlayerRaceData.hasRace(player.m_20148_())
                && BleachKeyMappings.CHARGE_REIATSU.m_90857_();
            if (chargingReiatsu != wasChargingReiatsu) {
                wasChargingReiatsu = chargingReiatsu;
                BleachNetwork.CHANNEL.send(PacketDistributor.SERVER.noArg(), new SetReiatsuChargingPacket(chargingReiatsu));
            }
        }

        /**
         * Draws after the vanilla HUD and returns early when there is no player, when f_92062_ is
         * true or when any screen is open. Hogyoku progress goes top-left, the reiatsu bar
         * bottom-left, and cooldown lines are right-aligned.
         */
        @SubscribeEvent
        public static void onRenderGui(RenderGuiEvent.Post event) {
            Minecraft minecraft = Minecraft.m_91087_();
            Player player = minecraft.f_91074_;

            if (player == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) {
                return;
            }
            if (ClientPlayerRaceData.isHogyokuFused(player.m_20148_())) {
                drawHogyokuProgress(event, minecraft, ClientPlayerRaceData.getHogyokuProgress(player.m_20148_()));
            }
            if (ClientPlayerRaceData.hasRace(player.m_20148_())) {
                drawReiatsuBar(event, minecraft, player);
            }

            // Seconds are rounded up, so the lines disappear only when their ticks reach zero. If
            // all three are zero, nothing else is drawn.
            int cooldownSeconds = getGetsugaCooldownSeconds();
            int useSkillCooldownSeconds = getUseSkillCooldownSeconds();
            int activateMaskCooldownSeconds = getActivateMaskCooldownSeconds();
            if (cooldownSeconds <= 0 && useSkillCooldownSeconds <= 0 && activateMaskCooldownSeconds <= 0) {
                return;
            }

            // Lines stack upward from 58 px above the bottom of the m_280206_ height, each 11 px
            // above the previous one. With a height of 240, Getsuga sits at 182, Use Skill at 171
            // and the mask line at 160; a skipped line leaves no gap.
            int y = event.getGuiGraphics().m_280206_() - 58;
            if (cooldownSeconds > 0) {
                y = drawCooldownText(event, minecraft, getsugaCooldownLabel + ": " + cooldownSeconds + "s", y);
            }
            if (useSkillCooldownSeconds > 0) {
                y = drawCooldownText(event, minecraft, useSkillCooldownLabel + ": " + useSkillCooldownSeconds + "s", y);
            }
            if (activateMaskCooldownSeconds > 0) {
                drawCooldownText(event, minecraft, "Activate Mask: " + activateMaskCooldownSeconds + "s", y);
            }
        }

        /**
         * Clamps reiatsu to 0..max. The bar is as wide as the space left of the hotbar minus
         * margins, kept within 60..148. Example: a width of 427 gives hotbarLeft 122 and barWidth
         * 106; 50 of 200 reiatsu gives round(26.5) = 27 px of fill.
         */
        private static void drawReiatsuBar(RenderGuiEvent.Post event, Minecraft minecraft, Player player) {
            int maxReiatsu = ClientPlayerRaceData.getMaxReiatsu(player.m_20148_());
            int reiatsu = Math.max(0, Math.min(maxReiatsu, ClientPlayerRaceData.getReiatsu(player.m_20148_())));
            int x = 8;
            int hotbarLeft = event.getGuiGraphics().m_280182_() / 2 - 91;
            int barWidth = Math.max(60, Math.min(148, hotbarLeft - x - 8));
            int barHeight = 8;
            int barY = event.getGuiGraphics().m_280206_() - 18;
            // A max of zero or less gives no fill and avoids dividing by zero. In that case the
            // clamp above also pins reiatsu to 0, so the label reads 0 / max.
            int fillWidth = maxReiatsu <= 0 ? 0 : Math.round((float) (barWidth * reiatsu) / maxReiatsu);
            String label = "Reiatsu: " + reiatsu + " / " + maxReiatsu;
            // The label sits above the bar by the font line height plus 3 px.
            event.getGuiGraphics().m_280056_(minecraft.f_91062_, label, x, barY - minecraft.f_91062_.f_92710_ - 3, 0xFFEAFBFF, true);
            // Draws a frame 2 px larger on each side, then the empty track, then the fill with a 2
            // px lighter strip along its top. Later fills draw over earlier ones.
            event.getGuiGraphics().m_280509_(x - 2, barY - 2, x + barWidth + 2, barY + barHeight + 2, 0xDD100C24);
            event.getGuiGraphics().m_280509_(x, barY, x + barWidth, barY + barHeight, 0xDD241D3D);
            if (fillWidth > 0) {
                event.getGuiGraphics().m_280509_(x, barY, x + fillWidth, barY + barHeight, 0xFF19BFE8);
                event.getGuiGraphics().m_280509_(x, barY, x + fillWidth, barY + 2, 0xFF8CF3FF);
            }
        }

        /**
         * Progress is clamped to 0..100 and the bar is 100 px wide, so each percent is one pixel;
         * 37 gives 37 px. The label is at (10, 10) with the bar directly below it.
         */
        private static void drawHogyokuProgress(RenderGuiEvent.Post event, Minecraft minecraft, int progress) {
            int clampedProgress = Math.max(0, Math.min(100, progress));
            int x = 10;
            int y = 10;
            int barWidth = 100;
            int barHeight = 7;
            int fillWidth = Math.round(barWidth * clampedProgress / 100.0F);
            event.getGuiGraphics().m_280056_(minecraft.f_91062_, "Hogyoku: " + clampedProgress + "%",
                x, y, 0xFFE8E0FF, true);
            int barY = y + minecraft.f_91062_.f_92710_ + 2;
            event.getGuiGraphics().m_280509_(x - 1, barY - 1, x + barWidth + 1, barY + barHeight + 1, 0xCC150F20);
            event.getGuiGraphics().m_280509_(x, barY, x + barWidth, barY + barHeight, 0xCC33284D);
            if (fillWidth > 0) {
                event.getGuiGraphics().m_280509_(x, barY, x + fillWidth, barY + barHeight, 0xFFE4D9FF);
            }
        }

        /**
         * Applies only to the local player's input and compares the event's entity by reference.
         * It does nothing once the confusion ticks reach zero.
         */
        @SubscribeEvent
        public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
            if (sakanadeConfusionTicks <= 0 || Minecraft.m_91087_().f_91074_ != event.getEntity()) {
                return;
            }

            // Sakanade's confusion inverts every movement direction
            Input input = event.getInput();
            // Negates both float axes and swaps the two pairs of boolean flags, so each direction
            // maps to its opposite. The swap needs the temporaries to avoid overwriting a value
            // before it is copied.
            input.f_108567_ = -input.f_108567_;
            input.f_108566_ = -input.f_108566_;
            boolean up = input.f_108568_;
            input.f_108568_ = input.f_108569_;
            input.f_108569_ = up;
            boolean left = input.f_108570_;
            input.f_108570_ = input.f_108571_;
            input.f_108571_ = left;
        }

        /**
         * Cancels drawing of the local player's first-person hand under the same condition that
         * hides the player's body.
         */
        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player != null && shouldHideKyokaPlayer(player)) {
                event.setCanceled(true);
            }
        }

        /**
         * Cancels the whole player render for either condition. The Kyoka check applies to any
         * rendered player, including the local one seen from outside.
         */
        @SubscribeEvent
        public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
            if (shouldHideKyokaPlayer(event.getEntity()) || shouldHideSoulFromViewer(event.getEntity())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Because && binds tighter than ||, this passes when ClientPlayerRaceData allows abilities, or
     * when the player is an Arrancar holding Murcielago stage 1 or 2 in m_21205_ or m_21206_. An
     * Arrancar holding only MURCIELAGO_SEALED fails unless the first check passes.
     */
    private static boolean canUseZanpakutouHotkeys(Player player) {
        return ClientPlayerRaceData.canUseZanpakutouAbilities(player.m_20148_())
            || ClientPlayerRaceData.isArrancar(player.m_20148_())
            && (player.m_21205_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
            || player.m_21206_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
            || player.m_21205_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
            || player.m_21206_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()));
    }

    /**
     * Requires both m_20145_ being true and Kyoka shikai in either hand; either alone keeps the
     * player visible.
     */
    private static boolean shouldHideKyokaPlayer(Player player) {
        return player.m_20145_()
            && (isKyokaShikai(player.m_21205_()) || isKyokaShikai(player.m_21206_()));
    }

    /**
     * Never hides when there is no viewer, when the viewer is the rendered player or when the
     * rendered player is not a soul. Otherwise the soul is hidden unless the viewer is a soul,
     * hollow or shinigami.
     */
    private static boolean shouldHideSoulFromViewer(Player renderedPlayer) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player viewer = minecraft.f_91074_;
        if (viewer == null || viewer == renderedPlayer || !ClientPlayerRaceData.isSoul(renderedPlayer.m_20148_())) {
            return false;
        }
        return !ClientPlayerRaceData.isSoul(viewer.m_20148_())
            && !ClientPlayerRaceData.isHollow(viewer.m_20148_())
            && !ClientPlayerRaceData.isShinigami(viewer.m_20148_());
    }

    // Keeps the player's view locked onto the Zangetsu spirit while the scene runs
    private static void updateZangetsuSceneLook(Minecraft minecraft, Player player) {
        // Clears the scene once the ticks run out or when there is no world. The count drops
        // before the entity lookup, so a duration of N locks for N ticks, and ticks still pass
        // while the entity is missing.
        if (zangetsuSceneTicks <= 0 || minecraft.f_91073_ == null) {
            zangetsuSceneTicks = 0;
            zangetsuSceneEntityId = -1;
            return;
        }
        zangetsuSceneTicks--;
        Entity spirit = minecraft.f_91073_.m_6815_(zangetsuSceneEntityId);
        if (spirit == null) {
            return;
        }
        // Aims from the m_146892_ point to the centre of the spirit's m_20191_ box. Yaw is
        // atan2(dz, dx) in degrees minus 90, so a target along +z gives 0 and one along +x gives
        // -90; pitch is negated, so a target above gives a negative pitch.
        Vec3 direction = spirit.m_20191_().m_82399_().m_82546_(player.m_146892_());
        double horizontalDistance = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        float yaw = (float) (Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90.0D);
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.f_82480_, horizontalDistance));
        // Writes the same yaw and pitch through the two setters and into four more fields, so
        // every stored rotation on the player matches the new angle.
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.f_19859_ = yaw;
        player.f_19860_ = pitch;
        player.f_20885_ = yaw;
        player.f_20886_ = yaw;
    }

    /**
     * The main hand wins when both hands hold Kyoka Suigetsu; the method returns null when neither
     * does.
     */
    private static InteractionHand getDisguiseHand(Player player) {
        if (ZanpakutouDisguiseHandler.isKyokaSuigetsu(player.m_21120_(InteractionHand.MAIN_HAND))) {
            return InteractionHand.MAIN_HAND;
        }
        if (ZanpakutouDisguiseHandler.isKyokaSuigetsu(player.m_21120_(InteractionHand.OFF_HAND))) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * This list currently matches canCastHeavyAbility and canCastAbility item for item, so
     * changing the items for one key means editing only that key's list.
     */
    private static boolean canCastGetsuga(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
            || isTensaForm(stack)
            || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
            || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
            || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
            || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
            || isRyujinRelease(stack)
            || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
    }

    private static boolean canCastHeavyAbility(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
            || isTensaForm(stack)
            || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
            || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
            || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
            || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
            || isRyujinRelease(stack)
            || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
    }

    /**
     * Used by the heavy ability's cooldown exemption and by the Kyoka hiding checks.
     */
    private static boolean isKyokaShikai(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
    }

    /**
     * Accepts both released Ryujin Jakka forms for the three casting lists.
     */
    private static boolean isRyujinRelease(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get()) || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
    }

    /**
     * Accepts both Tensa forms; canAwake's forward list uses it, so ZANGETSU_DANGAI can only
     * awaken forward.
     */
    private static boolean isTensaForm(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get()) || stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get());
    }

    private static boolean canCastAbility(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
            || isTensaForm(stack)
            || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
            || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
            || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
            || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
            || isRyujinRelease(stack)
            || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
    }

    /**
     * Each of these hand finders checks the main hand first, then the off hand, and returns null
     * when neither matches its list.
     */
    private static InteractionHand getGetsugaCastingHand(Player player) {
        if (canCastGetsuga(player.m_21120_(InteractionHand.MAIN_HAND))) {
            return InteractionHand.MAIN_HAND;
        }
        if (canCastGetsuga(player.m_21120_(InteractionHand.OFF_HAND))) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    private static InteractionHand getAbilityCastingHand(Player player) {
        if (canCastAbility(player.m_21120_(InteractionHand.MAIN_HAND))) {
            return InteractionHand.MAIN_HAND;
        }
        if (canCastAbility(player.m_21120_(InteractionHand.OFF_HAND))) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    private static InteractionHand getHeavyAbilityCastingHand(Player player) {
        if (canCastHeavyAbility(player.m_21120_(InteractionHand.MAIN_HAND))) {
            return InteractionHand.MAIN_HAND;
        }
        if (canCastHeavyAbility(player.m_21120_(InteractionHand.OFF_HAND))) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * Returns the first hand holding an item that canAwake accepts for the given direction. Null
     * means the awake press sends nothing.
     */
    private static InteractionHand getAwakeHand(Player player, boolean reverse) {
        if (canAwake(player.m_21120_(InteractionHand.MAIN_HAND), reverse)) {
            return InteractionHand.MAIN_HAND;
        }
        if (canAwake(player.m_21120_(InteractionHand.OFF_HAND), reverse)) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * Only the sealed Hogyoku counts; the tick handler uses this result for forward awakening
     * only.
     */
    private static boolean isHoldingSealedHogyoku(Player player) {
        return player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Bleach_mod.HOGYOKU_SEALED.get())
            || player.m_21120_(InteractionHand.OFF_HAND).m_150930_(Bleach_mod.HOGYOKU_SEALED.get());
    }

    private static boolean isHoldingReleasableMurcielago(Player player, boolean reverse) {
        return canAwakeMurcielago(player.m_21120_(InteractionHand.MAIN_HAND), reverse)
            || canAwakeMurcielago(player.m_21120_(InteractionHand.OFF_HAND), reverse);
    }

    /**
     * Reverse accepts stage 1 or 2 and forward accepts sealed or stage 1. Stage 2 cannot move
     * forward and the sealed form cannot move back.
     */
    private static boolean canAwakeMurcielago(ItemStack stack, boolean reverse) {
        if (reverse) {
            return stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
        }
        return stack.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get());
    }

    /**
     * The reverse list holds only released forms, leaving out sealed items, ZANGETSU_DANGAI and
     * RYUJIN_JAKKA_SEALED_2. The forward list holds base and several released forms and includes
     * HOGYOKU_SEALED, which matches releasingHogyoku.
     */
    private static boolean canAwake(ItemStack stack, boolean reverse) {
        if (reverse) {
            return stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
        }
        return stack.m_150930_(Bleach_mod.ZANGETSU.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())
            || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
            || stack.m_150930_(Bleach_mod.HOGYOKU_SEALED.get())
            || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
            || isTensaForm(stack)
            || stack.m_150930_(Bleach_mod.HYORINMARU.get())
            || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get())
            || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.SAKANADE.get())
            || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())
            || stack.m_150930_(Bleach_mod.NOZARASHI.get())
            || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
            || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
            || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())
            || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
    }

    /**
     * Rounds up: 1 and 20 ticks both show 1s, 21 shows 2s and 0 shows 0. The two methods below
     * follow the same rule.
     */
    private static int getGetsugaCooldownSeconds() {
        return (int) Math.ceil(getsugaCooldownTicks / 20.0F);
    }

    private static int getUseSkillCooldownSeconds() {
        return (int) Math.ceil(useSkillCooldownTicks / 20.0F);
    }

    private static int getActivateMaskCooldownSeconds() {
        return (int) Math.ceil(activateMaskCooldownTicks / 20.0F);
    }

    /**
     * Without a world, cooldowns count as enabled. Otherwise the COOLDOWNS_ENABLED rule from the
     * world's game rules decides.
     */
    private static boolean areCooldownsEnabled() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ == null
            || minecraft.f_91073_.m_46469_().m_46207_(BleachGameRules.COOLDOWNS_ENABLED);
    }

    /**
     * Right-aligns the text 8 px from the edge using the font's m_92895_ width and returns y minus
     * 11 for the next line up.
     */
    private static int drawCooldownText(RenderGuiEvent.Post event, Minecraft minecraft, String text, int y) {
        int x = event.getGuiGraphics().m_280182_() - minecraft.f_91062_.m_92895_(text) - 8;
        event.getGuiGraphics().m_280056_(minecraft.f_91062_, text,
            x, y, 0xC0E8E8E8, true);
        return y - 11;
    }

    /**
     * Overrides nothing except the texture lookup, so drawing falls to the base EntityRenderer.
     */
    private static class InvisibleGetsugaRenderer extends EntityRenderer<GetsugaTenshouEntity> {
        private static final ResourceLocation TEXTURE = new ResourceLocation("bleach_mod",
            "textures/entity/getsuga_tenshou.png");

        protected InvisibleGetsugaRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(GetsugaTenshouEntity entity) {
            return TEXTURE;
        }
    }
}
