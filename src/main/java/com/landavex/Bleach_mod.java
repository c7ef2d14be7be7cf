/*
 * Registers every item, entity type and creative tab of the mod through Forge deferred registers,
 * and wires mod-bus and Forge-bus listeners when FML constructs the class. Static fields hold
 * RegistryObject handles that are only filled once the registry events fire, so the tab, spawn
 * eggs and handlers reach them inside lambdas or event methods, never at class load. The
 * constructor attaches the three registers and two listeners to the mod bus and registers the
 * instance on the Forge bus for the missing-mappings remap. Attributes, spawn placements and tab
 * contents are matched to entries by hand, so a new mob or item needs an entry in each.
 */
package com.landavex;

import com.landavex.entity.AdjuchasEntity;
import com.landavex.entity.BankaiTrialSpiritEntity;
import com.landavex.entity.BankaiTrialSwordEntity;
import com.landavex.entity.DistributorShinigamiEntity;
import com.landavex.entity.GargantaEntity;
import com.landavex.entity.GetsugaTenshouEntity;
import com.landavex.entity.GillianEntity;
import com.landavex.entity.HollowBruteEntity;
import com.landavex.entity.HollowEntity;
import com.landavex.entity.HollowStalkerEntity;
import com.landavex.entity.HyorinmaruSpiritEntity;
import com.landavex.entity.IchigoEntity;
import com.landavex.entity.KyokaPlayerCloneEntity;
import com.landavex.entity.MurcielagoLanceEntity;
import com.landavex.entity.NozarashiSpiritEntity;
import com.landavex.entity.RukiaEntity;
import com.landavex.entity.RyujinJakkaSpiritEntity;
import com.landavex.entity.SakanadeSpiritEntity;
import com.landavex.entity.SenkaimonEntity;
import com.landavex.entity.ShinigamiEntity;
import com.landavex.entity.UlquiorraEntity;
import com.landavex.entity.VastoLordeEntity;
import com.landavex.entity.WanderingSoulEntity;
import com.landavex.entity.YamamotoEntity;
import com.landavex.entity.ZangetsuSpiritEntity;
import com.landavex.item.HogyokuItem;
import com.landavex.item.HollowMaskArmorMaterial;
import com.landavex.item.HollowMaskItem;
import com.landavex.item.HyorinmaruItem;
import com.landavex.item.RyujinJakkaSealedItem;
import com.landavex.item.ZangetsuItem;
import com.landavex.network.BleachNetwork;
import com.landavex.world.BleachNaturalSpawnRules;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * FML builds one instance of this class when it loads the mod whose id equals MODID, and the
 * constructor below is where every register and listener gets hooked in.
 */
@Mod(Bleach_mod.MODID)
public class Bleach_mod {
    /**
     * Namespace for every register and for id(), and also spelled out again as "bleach_mod:" in
     * the literal strings passed to the entity builders, so changing it means changing those
     * strings too.
     */
    public static final String MODID = "bleach_mod";
    /**
     * Item id from an earlier save format, kept only so onMissingMappings can recognise it; it
     * resolves to bleach_mod:ichigo_half_hollow_mask.
     */
    private static final ResourceLocation OLD_HALF_HOLLOW_MASK_ID = id("ichigo_half_hollow_mask");

    /**
     * Builds a location in this mod's namespace, for example id("hollow_mask") gives
     * bleach_mod:hollow_mask.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    // Deferred Registers
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    
    /**
     * Holds entity type suppliers until the mod bus fires the registry event, so every builder
     * lambda below runs only then, not when this class loads.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    
    /**
     * Same deferred pattern for creative tabs; BLEACH_TAB is the only entry this class adds to it.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
        DeferredRegister.create(Registries.f_279569_, MODID);

    // Items
    public static final RegistryObject<Item> BLEACH_LOGO = ITEMS.register("bleach_logo",
        () -> new Item(new Item.Properties()));
    
    /**
     * Every sword below passes the same item properties, with 1 given to m_41487_, plus two
     * numbers to its item constructor; the four Zangetsu entries differ only in those numbers, for
     * example 8.0 and -2.4 here against 36.0 and -1.5 for ZANGETSU_DANGAI.
     */
    public static final RegistryObject<Item> ZANGETSU = ITEMS.register("zangetsu",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 8.0, -2.4));

    public static final RegistryObject<Item> ZANGETSU_SHIKAI = ITEMS.register("zangetsu_shikai",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 15.0, -3.2));

    public static final RegistryObject<Item> TENSA_ZANGETSU = ITEMS.register("tensa_zangetsu",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 22.0, -1.8));

    /**
     * ZANGETSU_DANGAI passes exactly the same pair as MURCIELAGO_RESURRECCION_STAGE_2 below, 36.0
     * and -1.5.
     */
    public static final RegistryObject<Item> ZANGETSU_DANGAI = ITEMS.register("zangetsu_dangai",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 36.0, -1.5));

    /**
     * The sealed Hyorinmaru reuses ZangetsuItem; only its two released forms switch to
     * HyorinmaruItem, whose constructor takes a fourth integer argument.
     */
    public static final RegistryObject<Item> HYORINMARU = ITEMS.register("hyorinmaru",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 8.0, -2.2));

    public static final RegistryObject<Item> HYORINMARU_SHIKAI = ITEMS.register("hyorinmaru_shikai",
        () -> new HyorinmaruItem(new Item.Properties().m_41487_(1), 17.0, -2.3, 40));

    /**
     * HYORINMARU_BANKAI passes 60 as that integer against 40 for its shikai;
     * SODE_NO_SHIRAYUKI_BANKAI below goes further with 100.
     */
    public static final RegistryObject<Item> HYORINMARU_BANKAI = ITEMS.register("hyorinmaru_bankai",
        () -> new HyorinmaruItem(new Item.Properties().m_41487_(1), 26.0, -2.1, 60));

    /**
     * Sode no Shirayuki follows the same split as Hyorinmaru: sealed as ZangetsuItem, released
     * forms as HyorinmaruItem with their own integers, 50 and 100.
     */
    public static final RegistryObject<Item> SODE_NO_SHIRAYUKI = ITEMS.register("sode_no_shirayuki",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 7.0, -2.2));

    public static final RegistryObject<Item> SODE_NO_SHIRAYUKI_SHIKAI = ITEMS.register("sode_no_shirayuki_shikai",
        () -> new HyorinmaruItem(new Item.Properties().m_41487_(1), 16.0, -2.1, 50));

    public static final RegistryObject<Item> SODE_NO_SHIRAYUKI_BANKAI = ITEMS.register("sode_no_shirayuki_bankai",
        () -> new HyorinmaruItem(new Item.Properties().m_41487_(1), 27.0, -2.4, 100));

    // Sakanade
    public static final RegistryObject<Item> SAKANADE = ITEMS.register("sakanade",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 8.0, -2.0));

    /**
     * Sakanade's three entries and Kyoka Suigetsu's two below all stay ZangetsuItem, so between
     * forms only the two numbers change.
     */
    public static final RegistryObject<Item> SAKANADE_SHIKAI = ITEMS.register("sakanade_shikai",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 15.0, -1.9));

    public static final RegistryObject<Item> SAKASHIMA_YOKOSHIMA = ITEMS.register("sakashima_yokoshima",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 18.0, -2.2));

    // Kyoka Suigetsu
    public static final RegistryObject<Item> KYOKA_SUIGETSU = ITEMS.register("kyoka_suigetsu",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 8.0, -2.0));

    public static final RegistryObject<Item> KYOKA_SUIGETSU_SHIKAI = ITEMS.register("kyoka_suigetsu_shikai",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 16.0, -1.9));

    // Nozarashi
    public static final RegistryObject<Item> NOZARASHI = ITEMS.register("nozarashi",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 10.0, -2.6));

    /**
     * Nozarashi's three stages also stay ZangetsuItem; the shikai's second value, -3.2, matches
     * ZANGETSU_SHIKAI.
     */
    public static final RegistryObject<Item> NOZARASHI_SHIKAI = ITEMS.register("nozarashi_shikai",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 24.0, -3.2));

    public static final RegistryObject<Item> NOZARASHI_BANKAI = ITEMS.register("nozarashi_bankai",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 34.0, -2.7));

    // Ryujin Jakka
    public static final RegistryObject<Item> RYUJIN_JAKKA = ITEMS.register("ryujin_jakka",
        () -> new RyujinJakkaSealedItem(new Item.Properties().m_41487_(1), 12.0, -2.4, true));

    /**
     * Passes the same numbers as RYUJIN_JAKKA above; the only difference is the final boolean,
     * true there and false here, so any difference in behaviour between the two sealed items comes
     * from that flag.
     */
    public static final RegistryObject<Item> RYUJIN_JAKKA_SEALED_2 = ITEMS.register("ryujin_jakka_sealed_2",
        () -> new RyujinJakkaSealedItem(new Item.Properties().m_41487_(1), 12.0, -2.4, false));

    /**
     * The released Ryujin Jakka forms drop back to plain ZangetsuItem and no longer carry that
     * flag.
     */
    public static final RegistryObject<Item> RYUJIN_JAKKA_SHIKAI = ITEMS.register("ryujin_jakka_shikai",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 28.0, -2.6));

    /**
     * RYUJIN_JAKKA_BANKAI passes 42.0, the largest first value of any sword registered here.
     */
    public static final RegistryObject<Item> RYUJIN_JAKKA_BANKAI = ITEMS.register("ryujin_jakka_bankai",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 42.0, -2.3));

    // Murcielago
    public static final RegistryObject<Item> MURCIELAGO_SEALED = ITEMS.register("murcielago_sealed",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 10.0, -2.0));

    /**
     * Both Murcielago stages stay ZangetsuItem; stage 2 raises the first value from 25.0 to 36.0.
     */
    public static final RegistryObject<Item> MURCIELAGO_RESURRECCION_STAGE_1 = ITEMS.register("murcielago_resurreccion_stage_1",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 25.0, -1.7));

    public static final RegistryObject<Item> MURCIELAGO_RESURRECCION_STAGE_2 = ITEMS.register("murcielago_resurreccion_stage_2",
        () -> new ZangetsuItem(new Item.Properties().m_41487_(1), 36.0, -1.5));

    // Hogyoku
    public static final RegistryObject<Item> HOGYOKU_SEALED = ITEMS.register("hogyoku_sealed",
        () -> new Item(new Item.Properties().m_41487_(1)));
    /**
     * HOGYOKU_SEALED above is a plain Item with no behaviour of its own, while HOGYOKU uses the
     * HogyokuItem subclass.
     */
    public static final RegistryObject<Item> HOGYOKU = ITEMS.register("hogyoku",
        () -> new HogyokuItem(new Item.Properties().m_41487_(1)));
    /**
     * HollowMaskItem is built on the HOLLOW_MASK armor material; this handle is also the remap
     * target in onMissingMappings, so saved stacks under the old id end up as this item.
     */
    public static final RegistryObject<Item> HOLLOW_MASK = ITEMS.register("hollow_mask",
        () -> new HollowMaskItem(HollowMaskArmorMaterial.HOLLOW_MASK, new Item.Properties().m_41487_(1)));

    // Entities
    public static final RegistryObject<EntityType<GetsugaTenshouEntity>> GETSUGA_TENSHOU =
        ENTITY_TYPES.register("getsuga_tenshou", () ->
            EntityType.Builder.<GetsugaTenshouEntity>m_20704_(GetsugaTenshouEntity::new, MobCategory.MISC)
                .m_20699_(0.75f, 0.75f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("bleach_mod:getsuga_tenshou"));

    /**
     * This type and GETSUGA_TENSHOU give m_20704_ an explicit type witness, which pins the
     * builder's generic type; the later entries leave it to inference from the constructor
     * reference.
     */
    public static final RegistryObject<EntityType<MurcielagoLanceEntity>> MURCIELAGO_LANCE =
        ENTITY_TYPES.register("murcielago_lance", () ->
            EntityType.Builder.<MurcielagoLanceEntity>m_20704_(MurcielagoLanceEntity::new, MobCategory.MISC)
                .m_20699_(0.45f, 0.45f)
                .m_20702_(256)
                .m_20717_(1)
                .m_20712_("bleach_mod:murcielago_lance"));

    /**
     * BANKAI_TRIAL_SPIRIT is a MONSTER-category type and gets attributes in registerAttributes,
     * while the trial sword registered next is MISC and gets none.
     */
    public static final RegistryObject<EntityType<BankaiTrialSpiritEntity>> BANKAI_TRIAL_SPIRIT =
        ENTITY_TYPES.register("bankai_trial_spirit", () ->
            EntityType.Builder.m_20704_(BankaiTrialSpiritEntity::new, MobCategory.MONSTER)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:bankai_trial_spirit"));

    public static final RegistryObject<EntityType<BankaiTrialSwordEntity>> BANKAI_TRIAL_SWORD =
        ENTITY_TYPES.register("bankai_trial_sword", () ->
            EntityType.Builder.m_20704_(BankaiTrialSwordEntity::new, MobCategory.MISC)
                .m_20699_(0.65f, 0.9f)
                .m_20702_(64)
                .m_20717_(2)
                .m_20712_("bleach_mod:bankai_trial_sword"));

    /**
     * The hollow family (HOLLOW, HOLLOW_BRUTE, HOLLOW_STALKER, ADJUCHAS, VASTO_LORDE, GILLIAN)
     * omits the m_20717_ call, so those builders keep its default, and all six share
     * HollowEntity::checkHollowSpawnRules in registerSpawnPlacements.
     */
    public static final RegistryObject<EntityType<HollowEntity>> HOLLOW =
        ENTITY_TYPES.register("hollow", () ->
            EntityType.Builder.m_20704_(HollowEntity::new, MobCategory.MONSTER)
                .m_20699_(0.75f, 1.95f)
                .m_20702_(8)
                .m_20712_("bleach_mod:hollow"));

    public static final RegistryObject<EntityType<HollowBruteEntity>> HOLLOW_BRUTE =
        ENTITY_TYPES.register("hollow_brute", () ->
            EntityType.Builder.m_20704_(HollowBruteEntity::new, MobCategory.MONSTER)
                .m_20699_(1.15f, 2.35f)
                .m_20702_(10)
                .m_20712_("bleach_mod:hollow_brute"));

    public static final RegistryObject<EntityType<HollowStalkerEntity>> HOLLOW_STALKER =
        ENTITY_TYPES.register("hollow_stalker", () ->
            EntityType.Builder.m_20704_(HollowStalkerEntity::new, MobCategory.MONSTER)
                .m_20699_(0.8f, 2.65f)
                .m_20702_(10)
                .m_20712_("bleach_mod:hollow_stalker"));

    public static final RegistryObject<EntityType<AdjuchasEntity>> ADJUCHAS =
        ENTITY_TYPES.register("adjuchas", () ->
            EntityType.Builder.m_20704_(AdjuchasEntity::new, MobCategory.MONSTER)
                .m_20699_(1.35f, 3.25f)
                .m_20702_(16)
                .m_20712_("bleach_mod:adjuchas"));

    public static final RegistryObject<EntityType<VastoLordeEntity>> VASTO_LORDE =
        ENTITY_TYPES.register("vasto_lorde", () ->
            EntityType.Builder.m_20704_(VastoLordeEntity::new, MobCategory.MONSTER)
                .m_20699_(0.65f, 1.95f)
                .m_20702_(16)
                .m_20712_("bleach_mod:vasto_lorde"));

    /**
     * GILLIAN passes 4.25f and 18.9f to m_20699_, the largest pair of any type in this class.
     */
    public static final RegistryObject<EntityType<GillianEntity>> GILLIAN =
        ENTITY_TYPES.register("gillian", () ->
            EntityType.Builder.m_20704_(GillianEntity::new, MobCategory.MONSTER)
                .m_20699_(4.25f, 18.9f)
                .m_20702_(32)
                .m_20712_("bleach_mod:gillian"));

    /**
     * ULQUIORRA and the named characters after it pass 0.6f, 1.8f and 64, and each gets a spawn
     * predicate from BleachNaturalSpawnRules instead of the hollow one.
     */
    public static final RegistryObject<EntityType<UlquiorraEntity>> ULQUIORRA =
        ENTITY_TYPES.register("ulquiorra", () ->
            EntityType.Builder.m_20704_(UlquiorraEntity::new, MobCategory.MONSTER)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:ulquiorra"));

    public static final RegistryObject<EntityType<IchigoEntity>> ICHIGO =
        ENTITY_TYPES.register("ichigo", () ->
            EntityType.Builder.m_20704_(IchigoEntity::new, MobCategory.MONSTER)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:ichigo"));

    public static final RegistryObject<EntityType<RukiaEntity>> RUKIA =
        ENTITY_TYPES.register("rukia", () ->
            EntityType.Builder.m_20704_(RukiaEntity::new, MobCategory.MONSTER)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:rukia"));

    /**
     * SHINIGAMI and DISTRIBUTOR_SHINIGAMI differ in category, MONSTER here and CREATURE below, yet
     * registerAttributes gives both ShinigamiEntity's attributes.
     */
    public static final RegistryObject<EntityType<ShinigamiEntity>> SHINIGAMI =
        ENTITY_TYPES.register("shinigami", () ->
            EntityType.Builder.m_20704_(ShinigamiEntity::new, MobCategory.MONSTER)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(48)
                .m_20712_("bleach_mod:shinigami"));

    public static final RegistryObject<EntityType<DistributorShinigamiEntity>> DISTRIBUTOR_SHINIGAMI =
        ENTITY_TYPES.register("distributor_shinigami", () ->
            EntityType.Builder.m_20704_(DistributorShinigamiEntity::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(48)
                .m_20712_("bleach_mod:distributor_shinigami"));

    /**
     * WANDERING_SOUL is the other CREATURE type and spawns naturally through the checkSpawnRules
     * method on its own class.
     */
    public static final RegistryObject<EntityType<WanderingSoulEntity>> WANDERING_SOUL =
        ENTITY_TYPES.register("wandering_soul", () ->
            EntityType.Builder.m_20704_(WanderingSoulEntity::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(48)
                .m_20712_("bleach_mod:wandering_soul"));

    public static final RegistryObject<EntityType<YamamotoEntity>> YAMAMOTO =
        ENTITY_TYPES.register("yamamoto", () ->
            EntityType.Builder.m_20704_(YamamotoEntity::new, MobCategory.MONSTER)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:yamamoto"));

    /**
     * KYOKA_PLAYER_CLONE is MISC but still gets an attribute set, so its class has to be a
     * LivingEntity for EntityAttributeCreationEvent.put to accept it.
     */
    public static final RegistryObject<EntityType<KyokaPlayerCloneEntity>> KYOKA_PLAYER_CLONE =
        ENTITY_TYPES.register("kyoka_player_clone", () ->
            EntityType.Builder.m_20704_(KyokaPlayerCloneEntity::new, MobCategory.MISC)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(2)
                .m_20712_("bleach_mod:kyoka_player_clone"));

    /**
     * The five spirit types from here on are MISC and all take ZangetsuSpiritEntity's attributes,
     * even where their own class differs.
     */
    public static final RegistryObject<EntityType<ZangetsuSpiritEntity>> ZANGETSU_SPIRIT =
        ENTITY_TYPES.register("zangetsu_spirit", () ->
            EntityType.Builder.m_20704_(ZangetsuSpiritEntity::new, MobCategory.MISC)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:zangetsu_spirit"));

    public static final RegistryObject<EntityType<HyorinmaruSpiritEntity>> HYORINMARU_SPIRIT =
        ENTITY_TYPES.register("hyorinmaru_spirit", () ->
            EntityType.Builder.m_20704_(HyorinmaruSpiritEntity::new, MobCategory.MISC)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:hyorinmaru_spirit"));

    public static final RegistryObject<EntityType<SakanadeSpiritEntity>> SAKANADE_SPIRIT =
        ENTITY_TYPES.register("sakanade_spirit", () ->
            EntityType.Builder.m_20704_(SakanadeSpiritEntity::new, MobCategory.MISC)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:sakanade_spirit"));

    /**
     * NOZARASHI_SPIRIT is the one spirit with a smaller pair, 0.42f and 1.26f, which is 0.7 times
     * the 0.6f and 1.8f the other spirits pass.
     */
    public static final RegistryObject<EntityType<NozarashiSpiritEntity>> NOZARASHI_SPIRIT =
        ENTITY_TYPES.register("nozarashi_spirit", () ->
            EntityType.Builder.m_20704_(NozarashiSpiritEntity::new, MobCategory.MISC)
                .m_20699_(0.42f, 1.26f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:nozarashi_spirit"));

    public static final RegistryObject<EntityType<RyujinJakkaSpiritEntity>> RYUJIN_JAKKA_SPIRIT =
        ENTITY_TYPES.register("ryujin_jakka_spirit", () ->
            EntityType.Builder.m_20704_(RyujinJakkaSpiritEntity::new, MobCategory.MISC)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(64)
                .m_20717_(1)
                .m_20712_("bleach_mod:ryujin_jakka_spirit"));

    /**
     * SENKAIMON and GARGANTA use identical builder arguments, 4.3f, 4.4f, 64 and 2, and neither
     * gets attributes or a spawn egg.
     */
    public static final RegistryObject<EntityType<SenkaimonEntity>> SENKAIMON =
        ENTITY_TYPES.register("senkaimon", () ->
            EntityType.Builder.m_20704_(SenkaimonEntity::new, MobCategory.MISC)
                .m_20699_(4.3f, 4.4f)
                .m_20702_(64)
                .m_20717_(2)
                .m_20712_("bleach_mod:senkaimon"));

    public static final RegistryObject<EntityType<GargantaEntity>> GARGANTA =
        ENTITY_TYPES.register("garganta", () ->
            EntityType.Builder.m_20704_(GargantaEntity::new, MobCategory.MISC)
                .m_20699_(4.3f, 4.4f)
                .m_20702_(64)
                .m_20717_(2)
                .m_20712_("bleach_mod:garganta"));

    // Entity Spawn Eggs
    public static final RegistryObject<Item> HOLLOW_SPAWN_EGG = ITEMS.register("hollow_spawn_egg",
        () -> new ForgeSpawnEggItem(HOLLOW, 0xF2F0E8, 0x111111, new Item.Properties()));
    /**
     * Each ForgeSpawnEggItem gets the entity's RegistryObject as a supplier, so the type is looked
     * up when needed rather than while items are built, followed by the egg's two colour values;
     * twelve mob types get an egg.
     */
    public static final RegistryObject<Item> HOLLOW_BRUTE_SPAWN_EGG = ITEMS.register("hollow_brute_spawn_egg",
        () -> new ForgeSpawnEggItem(HOLLOW_BRUTE, 0x20202A, 0xD2D2C8, new Item.Properties()));
    public static final RegistryObject<Item> HOLLOW_STALKER_SPAWN_EGG = ITEMS.register("hollow_stalker_spawn_egg",
        () -> new ForgeSpawnEggItem(HOLLOW_STALKER, 0x4A365D, 0xE0DED5, new Item.Properties()));
    public static final RegistryObject<Item> ADJUCHAS_SPAWN_EGG = ITEMS.register("adjuchas_spawn_egg",
        () -> new ForgeSpawnEggItem(ADJUCHAS, 0x3E312D, 0xE5E0D4, new Item.Properties()));
    public static final RegistryObject<Item> VASTO_LORDE_SPAWN_EGG = ITEMS.register("vasto_lorde_spawn_egg",
        () -> new ForgeSpawnEggItem(VASTO_LORDE, 0xF5F4EA, 0x111528, new Item.Properties()));
    public static final RegistryObject<Item> GILLIAN_SPAWN_EGG = ITEMS.register("gillian_spawn_egg",
        () -> new ForgeSpawnEggItem(GILLIAN, 0x070707, 0xE6E1D8, new Item.Properties()));
    public static final RegistryObject<Item> ULQUIORRA_SPAWN_EGG = ITEMS.register("ulquiorra_spawn_egg",
        () -> new ForgeSpawnEggItem(ULQUIORRA, 0xE8E8E2, 0x173F32, new Item.Properties()));
    public static final RegistryObject<Item> ICHIGO_SPAWN_EGG = ITEMS.register("ichigo_spawn_egg",
        () -> new ForgeSpawnEggItem(ICHIGO, 0xE36B18, 0x121212, new Item.Properties()));
    public static final RegistryObject<Item> RUKIA_SPAWN_EGG = ITEMS.register("rukia_spawn_egg",
        () -> new ForgeSpawnEggItem(RUKIA, 0x151520, 0xF1F4FA, new Item.Properties()));
    public static final RegistryObject<Item> SHINIGAMI_SPAWN_EGG = ITEMS.register("shinigami_spawn_egg",
        () -> new ForgeSpawnEggItem(SHINIGAMI, 0x17171C, 0xE9E9E2, new Item.Properties()));
    /**
     * Like every egg, this one has to be named again in the tab lambda below, since that lambda
     * lists each item explicitly.
     */
    public static final RegistryObject<Item> WANDERING_SOUL_SPAWN_EGG = ITEMS.register("wandering_soul_spawn_egg",
        () -> new ForgeSpawnEggItem(WANDERING_SOUL, 0xDDEFF2, 0xAAB4BC, new Item.Properties()));
    public static final RegistryObject<Item> YAMAMOTO_SPAWN_EGG = ITEMS.register("yamamoto_spawn_egg",
        () -> new ForgeSpawnEggItem(YAMAMOTO, 0xF2EEE5, 0xC83D1D, new Item.Properties()));

    // Creative Tab
    public static final RegistryObject<CreativeModeTab> BLEACH_TAB = CREATIVE_MODE_TABS.register("bleach",
        () -> CreativeModeTab.builder()
            .withTabsBefore(CreativeModeTabs.f_256797_)
            .m_257737_(() -> BLEACH_LOGO.get().m_7968_())
            .m_257501_((parameters, output) -> {
                // Every item registered above except BLEACH_LOGO, which only appears in the
                // supplier above, is passed to output here in declaration order, forty in all; a
                // new item reaches output only if a line is added here.
                output.m_246326_(ZANGETSU.get());
                output.m_246326_(ZANGETSU_SHIKAI.get());
                output.m_246326_(TENSA_ZANGETSU.get());
                output.m_246326_(ZANGETSU_DANGAI.get());
                output.m_246326_(HYORINMARU.get());
                output.m_246326_(HYORINMARU_SHIKAI.get());
                output.m_246326_(HYORINMARU_BANKAI.get());
                output.m_246326_(SODE_NO_SHIRAYUKI.get());
                output.m_246326_(SODE_NO_SHIRAYUKI_SHIKAI.get());
                output.m_246326_(SODE_NO_SHIRAYUKI_BANKAI.get());
                output.m_246326_(SAKANADE.get());
                output.m_246326_(SAKANADE_SHIKAI.get());
                output.m_246326_(SAKASHIMA_YOKOSHIMA.get());
                output.m_246326_(KYOKA_SUIGETSU.get());
                output.m_246326_(KYOKA_SUIGETSU_SHIKAI.get());
                output.m_246326_(NOZARASHI.get());
                output.m_246326_(NOZARASHI_SHIKAI.get());
                output.m_246326_(NOZARASHI_BANKAI.get());
                output.m_246326_(RYUJIN_JAKKA.get());
                output.m_246326_(RYUJIN_JAKKA_SEALED_2.get());
                output.m_246326_(RYUJIN_JAKKA_SHIKAI.get());
                output.m_246326_(RYUJIN_JAKKA_BANKAI.get());
                output.m_246326_(MURCIELAGO_SEALED.get());
                output.m_246326_(MURCIELAGO_RESURRECCION_STAGE_1.get());
                output.m_246326_(MURCIELAGO_RESURRECCION_STAGE_2.get());
                output.m_246326_(HOGYOKU_SEALED.get());
                output.m_246326_(HOGYOKU.get());
                output.m_246326_(HOLLOW_MASK.get());
                // Spawn eggs come after the swords and the Hogyoku and mask items, in the same
                // order as their registration.
                output.m_246326_(HOLLOW_SPAWN_EGG.get());
                output.m_246326_(HOLLOW_BRUTE_SPAWN_EGG.get());
                output.m_246326_(HOLLOW_STALKER_SPAWN_EGG.get());
                output.m_246326_(ADJUCHAS_SPAWN_EGG.get());
                output.m_246326_(VASTO_LORDE_SPAWN_EGG.get());
                output.m_246326_(GILLIAN_SPAWN_EGG.get());
                output.m_246326_(ULQUIORRA_SPAWN_EGG.get());
                output.m_246326_(ICHIGO_SPAWN_EGG.get());
                output.m_246326_(RUKIA_SPAWN_EGG.get());
                output.m_246326_(SHINIGAMI_SPAWN_EGG.get());
                output.m_246326_(WANDERING_SOUL_SPAWN_EGG.get());
                output.m_246326_(YAMAMOTO_SPAWN_EGG.get());
            })
            .m_257652_());

    /**
     * FML calls this once on mod construction; the three registers must be attached to the mod bus
     * here, before the registry events fire, or none of the RegistryObject handles would ever be
     * filled and every get() on them would fail.
     */
    public Bleach_mod() {
        BleachGameRules.register();
        // The mod bus carries the registry, attribute and spawn-placement events; the Forge bus
        // used below carries game events such as missing mappings.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        
        // Attached by method reference, so registerAttributes is reached through addListener and
        // does not rely on its @SubscribeEvent annotation; the event type comes from the method's
        // parameter.
        modEventBus.addListener(Bleach_mod::registerAttributes);
        // Same explicit attachment for spawn placements, which has no annotation at all.
        modEventBus.addListener(Bleach_mod::registerSpawnPlacements);
        // Registering the instance subscribes onMissingMappings, the instance method annotated
        // with @SubscribeEvent.
        MinecraftForge.EVENT_BUS.register(this);
        BleachNetwork.register();
    }

    /**
     * Gives each living mob type the attribute set built by the named class's createAttributes(),
     * finished with m_22265_(); twenty types are covered, several borrowing another class's
     * builder, and a type left out gets nothing from this method.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(HOLLOW.get(), HollowEntity.createAttributes().m_22265_());
        event.put(HOLLOW_BRUTE.get(), HollowBruteEntity.createAttributes().m_22265_());
        event.put(HOLLOW_STALKER.get(), HollowStalkerEntity.createAttributes().m_22265_());
        event.put(ADJUCHAS.get(), AdjuchasEntity.createAttributes().m_22265_());
        event.put(VASTO_LORDE.get(), VastoLordeEntity.createAttributes().m_22265_());
        event.put(GILLIAN.get(), GillianEntity.createAttributes().m_22265_());
        event.put(ULQUIORRA.get(), UlquiorraEntity.createAttributes().m_22265_());
        event.put(ICHIGO.get(), IchigoEntity.createAttributes().m_22265_());
        event.put(RUKIA.get(), RukiaEntity.createAttributes().m_22265_());
        event.put(SHINIGAMI.get(), ShinigamiEntity.createAttributes().m_22265_());
        // DISTRIBUTOR_SHINIGAMI borrows ShinigamiEntity's attributes rather than a builder on its
        // own class.
        event.put(DISTRIBUTOR_SHINIGAMI.get(), ShinigamiEntity.createAttributes().m_22265_());
        event.put(WANDERING_SOUL.get(), WanderingSoulEntity.createAttributes().m_22265_());
        event.put(YAMAMOTO.get(), YamamotoEntity.createAttributes().m_22265_());
        event.put(BANKAI_TRIAL_SPIRIT.get(), BankaiTrialSpiritEntity.createAttributes().m_22265_());
        event.put(KYOKA_PLAYER_CLONE.get(), KyokaPlayerCloneEntity.createAttributes().m_22265_());
        event.put(ZANGETSU_SPIRIT.get(), ZangetsuSpiritEntity.createAttributes().m_22265_());
        // The Hyorinmaru, Sakanade, Nozarashi and Ryujin Jakka spirits all borrow
        // ZangetsuSpiritEntity's builder, so changing that builder changes all five spirit types.
        event.put(HYORINMARU_SPIRIT.get(), ZangetsuSpiritEntity.createAttributes().m_22265_());
        event.put(SAKANADE_SPIRIT.get(), ZangetsuSpiritEntity.createAttributes().m_22265_());
        event.put(NOZARASHI_SPIRIT.get(), ZangetsuSpiritEntity.createAttributes().m_22265_());
        event.put(RYUJIN_JAKKA_SPIRIT.get(), ZangetsuSpiritEntity.createAttributes().m_22265_());
    }

    /**
     * Sets ground placement on the MOTION_BLOCKING_NO_LEAVES heightmap for twelve types, each with
     * Operation.REPLACE so this predicate replaces any placement already registered for the type
     * instead of being combined with it.
     */
    public static void registerSpawnPlacements(SpawnPlacementRegisterEvent event) {
        event.register(HOLLOW.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HollowEntity::checkHollowSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // HOLLOW_STALKER, HOLLOW_BRUTE, GILLIAN, ADJUCHAS and VASTO_LORDE reuse
        // HollowEntity::checkHollowSpawnRules, so one change to that predicate alters natural
        // spawning for all six hollow types.
        event.register(HOLLOW_STALKER.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HollowEntity::checkHollowSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(HOLLOW_BRUTE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HollowEntity::checkHollowSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(GILLIAN.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HollowEntity::checkHollowSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ADJUCHAS.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HollowEntity::checkHollowSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(VASTO_LORDE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HollowEntity::checkHollowSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // From here the named characters use BleachNaturalSpawnRules: Ulquiorra and Yamamoto each
        // have their own predicate, while SHINIGAMI, ICHIGO and RUKIA share
        // checkShinigamiSpawnRules.
        event.register(ULQUIORRA.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BleachNaturalSpawnRules::checkUlquiorraSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(SHINIGAMI.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BleachNaturalSpawnRules::checkShinigamiSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // WANDERING_SOUL is the only type here whose predicate is neither the shared hollow rule
        // nor one of the BleachNaturalSpawnRules methods.
        event.register(WANDERING_SOUL.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WanderingSoulEntity::checkSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ICHIGO.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BleachNaturalSpawnRules::checkShinigamiSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(RUKIA.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BleachNaturalSpawnRules::checkShinigamiSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(YAMAMOTO.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BleachNaturalSpawnRules::checkYamamotoSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    // Remaps the old half hollow mask item id to the current hollow mask
    @SubscribeEvent
    public void onMissingMappings(MissingMappingsEvent event) {
        // getMappings is given this mod's namespace, so only missing item ids under bleach_mod are
        // visited and ids from other mods never reach this loop.
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(Registries.f_256913_, MODID)) {
            // Only the exact old id is remapped; every other missing entry is left untouched here,
            // so it keeps whatever action the event applies by default.
            if (mapping.getKey().equals(OLD_HALF_HOLLOW_MASK_ID)) {
                // Points saved stacks that use the old id at the current hollow mask item;
                // HOLLOW_MASK.get() resolves here because item registration has finished by the
                // time this event fires.
                mapping.remap(HOLLOW_MASK.get());
            }
        }
    }
}
