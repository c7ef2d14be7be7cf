/*
 * Tracks which server players are charging reiatsu and drives that charge each tick. A static map
 * from player UUID to elapsed charge ticks holds this state. setCharging adds or removes a
 * player's entry. onPlayerTick advances the count, restores reiatsu every 20 ticks and plays
 * charge particles. Particle size and colours come from Hogyoku fusion, Hollow evolution or the
 * held or sheathed zanpakutou, in that priority. Ryujin Jakka items get their own charge effect
 * with a stage number. An entry ends when charging is switched off, when canCharge fails on a
 * tick, or when the player logs out.
 */
package com.landavex.fx;

import com.landavex.Bleach_mod;
import com.landavex.item.ZanpakutouStyleHandler;
import com.landavex.player.PlayerRaceHandler;
import com.landavex.player.ZanpakutouSheatheHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class ReiatsuChargeHandler {
    /**
     * Fallback settings, used by startFx and chargeFx only when mappedFormFx finds no
     * form-specific match.
     */
    private static final BleachParticleSettings START_FX = BleachParticleSettings.of(0.85F, 0.35F, BleachParticlePreset.REIATSU_AURA);
    private static final BleachParticleSettings CHARGE_FX = BleachParticleSettings.of(1.0F, 0.75F, BleachParticlePreset.REIATSU_AURA);
    private static final BleachParticleSettings TENSA_START_FX = BleachParticleSettings.of(0.85F, 0.35F, BleachParticlePreset.TENSA_GETSUGA);
    private static final BleachParticleSettings TENSA_CHARGE_FX = BleachParticleSettings.of(1.0F, 0.75F, BleachParticlePreset.TENSA_GETSUGA);
    private static final BleachFxColor ICE_BLUE = new BleachFxColor(0.45F, 0.90F, 1.0F);
    private static final BleachFxColor ICE_WHITE = new BleachFxColor(0.85F, 1.0F, 1.0F);
    private static final BleachFxColor SAKANADE_YELLOW = new BleachFxColor(1.0F, 0.86F, 0.18F);
    private static final BleachFxColor SAKANADE_PALE_YELLOW = new BleachFxColor(1.0F, 0.98F, 0.62F);
    private static final BleachFxColor KYOKA_PURPLE = new BleachFxColor(0.72F, 0.45F, 1.0F);
    private static final BleachFxColor KYOKA_PALE_PURPLE = new BleachFxColor(0.92F, 0.78F, 1.0F);
    private static final BleachFxColor NOZARASHI_YELLOW = new BleachFxColor(1.0F, 0.68F, 0.02F);
    private static final BleachFxColor NOZARASHI_SHIKAI_YELLOW = new BleachFxColor(1.0F, 0.48F, 0.0F);
    private static final BleachFxColor NOZARASHI_BANKAI_RED = new BleachFxColor(0.95F, 0.02F, 0.0F);
    private static final BleachFxColor NOZARASHI_BANKAI_DARK_RED = new BleachFxColor(0.28F, 0.0F, 0.0F);
    private static final BleachFxColor RYUJIN_EMBER_RED = new BleachFxColor(0.72F, 0.035F, 0.005F);
    private static final BleachFxColor RYUJIN_FLAME_ORANGE = new BleachFxColor(1.0F, 0.24F, 0.015F);
    private static final BleachFxColor RYUJIN_FLAME_GOLD = new BleachFxColor(1.0F, 0.78F, 0.08F);
    private static final BleachFxColor SPIRIT_BLUE = new BleachFxColor(0.12F, 0.50F, 1.0F);
    private static final BleachFxColor DEEP_BLUE = new BleachFxColor(0.02F, 0.14F, 0.55F);
    private static final BleachFxColor PURE_WHITE = new BleachFxColor(1.0F, 1.0F, 1.0F);
    private static final BleachFxColor BLACK = new BleachFxColor(0.015F, 0.015F, 0.025F);
    private static final BleachFxColor BLOOD_RED = new BleachFxColor(0.90F, 0.015F, 0.03F);
    private static final BleachFxColor HOLLOW_GRAY = new BleachFxColor(0.42F, 0.44F, 0.48F);
    private static final BleachFxColor HOLLOW_PURPLE = new BleachFxColor(0.34F, 0.08F, 0.52F);
    private static final BleachFxColor CERO_GREEN = new BleachFxColor(0.12F, 1.0F, 0.42F);
    private static final BleachFxColor DARK_GREEN = new BleachFxColor(0.01F, 0.16F, 0.04F);
    private static final BleachFxColor HOGYOKU_VIOLET = new BleachFxColor(0.55F, 0.12F, 1.0F);
    private static final BleachFxColor HOGYOKU_PINK = new BleachFxColor(1.0F, 0.35F, 0.88F);
    private static final BleachParticleSettings HYORINMARU_START_FX = new BleachParticleSettings(0.85F, 0.45F, ICE_BLUE, ICE_WHITE);
    private static final BleachParticleSettings HYORINMARU_CHARGE_FX = new BleachParticleSettings(1.0F, 0.85F, ICE_BLUE, ICE_WHITE);
    private static final BleachParticleSettings SAKANADE_START_FX = new BleachParticleSettings(0.85F, 0.40F, SAKANADE_YELLOW, SAKANADE_PALE_YELLOW);
    private static final BleachParticleSettings SAKANADE_CHARGE_FX = new BleachParticleSettings(1.0F, 0.80F, SAKANADE_YELLOW, SAKANADE_PALE_YELLOW);
    private static final BleachParticleSettings KYOKA_START_FX = new BleachParticleSettings(1.0F, 0.55F, KYOKA_PURPLE, KYOKA_PALE_PURPLE);
    private static final BleachParticleSettings KYOKA_CHARGE_FX = new BleachParticleSettings(1.25F, 1.05F, KYOKA_PURPLE, KYOKA_PALE_PURPLE);
    private static final BleachParticleSettings NOZARASHI_START_FX = new BleachParticleSettings(0.95F, 0.55F, NOZARASHI_YELLOW, NOZARASHI_SHIKAI_YELLOW);
    private static final BleachParticleSettings NOZARASHI_CHARGE_FX = new BleachParticleSettings(1.15F, 1.10F, NOZARASHI_YELLOW, NOZARASHI_SHIKAI_YELLOW);
    private static final BleachParticleSettings NOZARASHI_SHIKAI_START_FX = new BleachParticleSettings(1.15F, 0.80F, NOZARASHI_SHIKAI_YELLOW, NOZARASHI_YELLOW);
    private static final BleachParticleSettings NOZARASHI_SHIKAI_CHARGE_FX = new BleachParticleSettings(1.45F, 1.55F, NOZARASHI_SHIKAI_YELLOW, NOZARASHI_YELLOW);
    private static final BleachParticleSettings NOZARASHI_BANKAI_START_FX = new BleachParticleSettings(1.30F, 1.00F, NOZARASHI_BANKAI_RED, NOZARASHI_BANKAI_DARK_RED);
    private static final BleachParticleSettings NOZARASHI_BANKAI_CHARGE_FX = new BleachParticleSettings(1.75F, 2.05F, NOZARASHI_BANKAI_RED, NOZARASHI_BANKAI_DARK_RED);
    /**
     * Charge state per player: a key is present only while that player is charging, and its value
     * counts END-phase ticks charged so far. The map is static and unsynchronised, and all three
     * entry points read and write it.
     */
    private static final Map<UUID, Integer> CHARGING_TICKS = new HashMap<>();

    private ReiatsuChargeHandler() {
    }

    /**
     * Starts or stops charging for one player. A start call on a player who is already charging
     * does nothing, so the tick count is not reset and the start effects do not play again.
     */
    public static void setCharging(ServerPlayer player, boolean charging) {
        if (charging) {
            // Computed before putIfAbsent, because after that call the key is always present and
            // the start branch could not be told apart from a repeat call.
            boolean started = !CHARGING_TICKS.containsKey(player.m_20148_());
            CHARGING_TICKS.putIfAbsent(player.m_20148_(), 0);
            if (started) {
                rememberHeldStyle(player);
                // Start effects: the held style is recorded once, then a burst plays at the
                // player's position using the m_20154_ vector and startFx settings, which use the
                // smaller start scale.
                BleachParticleTool.play(BleachParticlePreset.REIATSU_AURA, player.m_284548_(), player.m_20182_(), player.m_20154_(), startFx(player));
                ItemStack held = heldChargeItem(player);
                // Ryujin Jakka also gets its own charge effect at tick 0. Its stage comes from
                // ryujinChargeStage: 2 for bankai, 1 for shikai, 0 otherwise.
                if (isRyujinJakka(held)) {
                    BleachParticleTool.chargeRyujinJakka(player.m_284548_(), player.m_20182_(), startFx(player), 0, ryujinChargeStage(held));
                }
            }
        } else {
            // Removing the key is the whole stop action. If the player was not charging, the call
            // has no effect.
            CHARGING_TICKS.remove(player.m_20148_());
        }
    }

    /**
     * Runs once per player tick. It works only in the END phase and only for ServerPlayer
     * instances, so client-side tick events never touch the shared map.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // A null value means the player is not charging, so nothing further happens on this tick.
        Integer chargeTicks = CHARGING_TICKS.get(player.m_20148_());
        if (chargeTicks == null) {
            return;
        }

        // Charging stops as soon as canCharge fails. Play does not resume by itself afterwards:
        // setCharging must be called with true again, and the count then restarts at 0.
        if (!canCharge(player)) {
            CHARGING_TICKS.remove(player.m_20148_());
            return;
        }

        // The stored count goes up by one, but the particle calls below receive the old value. So
        // the first tick after a start passes 0, the same tick index the Ryujin start effect used.
        CHARGING_TICKS.put(player.m_20148_(), chargeTicks + 1);
        // Once per second of charging, restore a share of the player's max reiatsu.
        if ((chargeTicks + 1) % 20 == 0) {
            // One two-hundredth of max reiatsu, rounded up, and never less than 1. For example, a
            // max of 1000 gives 5 per restore, a max of 150 gives ceil(0.75) = 1, and a max of 0
            // gives 0, which is raised to 1.
            int activeCharge = Math.max(1, (int) Math.ceil(PlayerRaceHandler.getMaxReiatsu(player) / 200.0));
            PlayerRaceHandler.restoreReiatsu(player, activeCharge);
        }
        ServerLevel level = player.m_284548_();
        // The effect origin is the player's position lifted by 0.05 on the y axis.
        Vec3 origin = player.m_20182_().m_82520_(0.0, 0.05, 0.0);
        ItemStack held = heldChargeItem(player);
        // The held item is looked up again on every tick, so switching blades mid-charge changes
        // which effect plays and which colours chargeFx picks.
        if (isRyujinJakka(held)) {
            BleachParticleTool.chargeRyujinJakka(level, origin, chargeFx(player), chargeTicks, ryujinChargeStage(held));
        } else {
            BleachParticleTool.chargeReiatsu(level, origin, chargeFx(player), chargeTicks);
        }
    }

    /**
     * Drops the player's entry on logout, so a later login does not resume an old charge and the
     * map does not keep departed players.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        CHARGING_TICKS.remove(event.getEntity().m_20148_());
    }

    /**
     * Checked on every charging tick: charging goes on only while m_6084_ is true and m_5833_ is
     * false.
     */
    private static boolean canCharge(Player player) {
        return player.m_6084_() && !player.m_5833_();
    }

    /**
     * Start settings for the player's current form, or START_FX when no form matches.
     */
    private static BleachParticleSettings startFx(Player player) {
        BleachParticleSettings mapped = mappedFormFx(player, true);
        return mapped == null ? START_FX : mapped;
    }

    /**
     * Per-tick charge settings for the player's current form, or CHARGE_FX when no form matches.
     */
    private static BleachParticleSettings chargeFx(Player player) {
        BleachParticleSettings mapped = mappedFormFx(player, false);
        return mapped == null ? CHARGE_FX : mapped;
    }

    /**
     * Chooses particle settings by priority; the first match wins. Hogyoku fusion overrides
     * everything, then Murcielago items, then the Hollow race, then each zanpakutou family,
     * checked from its strongest form down. Returns null when nothing matches.
     */
    private static BleachParticleSettings mappedFormFx(Player player, boolean starting) {
        // Hogyoku stages 1 to 3 have their own scale and colours. Any other stage value, such as
        // 0, falls to the default branch at scale 1.15.
        if (player instanceof ServerPlayer serverPlayer && PlayerRaceHandler.isHogyokuFused(serverPlayer)) {
            return switch (PlayerRaceHandler.getHogyokuStage(serverPlayer)) {
                case 1 -> formFx(starting, 1.35F, PURE_WHITE, HOGYOKU_VIOLET);
                case 2 -> formFx(starting, 1.65F, PURE_WHITE, SPIRIT_BLUE);
                case 3 -> formFx(starting, 1.95F, BLACK, HOGYOKU_PINK);
                default -> formFx(starting, 1.15F, HOGYOKU_VIOLET, HOGYOKU_PINK);
            };
        }

        // The held item comes from heldChargeItem, so a sheathed blade counts here as well.
        // Murcielago is checked before the Hollow race, so a Hollow holding Murcielago gets
        // Murcielago colours.
        ItemStack held = heldChargeItem(player);
        if (held.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            return formFx(starting, 1.90F, BLACK, CERO_GREEN);
        }
        if (held.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
            return formFx(starting, 1.55F, CERO_GREEN, BLACK);
        }
        if (held.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())) {
            return formFx(starting, 1.05F, DARK_GREEN, CERO_GREEN);
        }
        // Hollow evolution stages 1 to 4 each have their own look. Any other stage falls to the
        // default at scale 1.05. For a player that is not a ServerPlayer, both this check and the
        // Hogyoku check are skipped.
        if (player instanceof ServerPlayer serverPlayer && PlayerRaceHandler.isHollow(serverPlayer)) {
            return switch (PlayerRaceHandler.getEvolutionStage(serverPlayer)) {
                case 1 -> formFx(starting, 1.35F, BLACK, BLOOD_RED);
                case 2 -> formFx(starting, 1.50F, HOLLOW_PURPLE, HOLLOW_GRAY);
                case 3 -> formFx(starting, 1.75F, PURE_WHITE, BLACK);
                case 4 -> formFx(starting, 1.30F, PURE_WHITE, CERO_GREEN);
                default -> formFx(starting, 1.05F, HOLLOW_GRAY, BLOOD_RED);
            };
        }

        // Each family is tested from its strongest form down to its base form. The order matters
        // only for readability, since a stack matches just one item.
        if (held.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
            return formFx(starting, 1.75F, BLACK, PURE_WHITE);
        }
        if (held.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())) {
            return formFx(starting, 1.45F, BLACK, BLOOD_RED);
        }
        if (held.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())) {
            return formFx(starting, 1.20F, DEEP_BLUE, SPIRIT_BLUE);
        }
        if (held.m_150930_(Bleach_mod.ZANGETSU.get())) {
            return formFx(starting, 0.95F, SPIRIT_BLUE, PURE_WHITE);
        }
        if (held.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())) {
            return formFx(starting, 1.60F, DEEP_BLUE, ICE_WHITE);
        }
        if (held.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())) {
            return formFx(starting, 1.25F, ICE_BLUE, DEEP_BLUE);
        }
        if (held.m_150930_(Bleach_mod.HYORINMARU.get())) {
            return formFx(starting, 0.95F, ICE_WHITE, ICE_BLUE);
        }
        if (held.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())) {
            return formFx(starting, 1.70F, PURE_WHITE, DEEP_BLUE);
        }
        if (held.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())) {
            return formFx(starting, 1.30F, PURE_WHITE, ICE_BLUE);
        }
        if (held.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get())) {
            return formFx(starting, 0.95F, ICE_WHITE, PURE_WHITE);
        }
        if (held.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            return formFx(starting, 1.50F, SAKANADE_PALE_YELLOW, HOLLOW_PURPLE);
        }
        if (held.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())) {
            return formFx(starting, 1.20F, SAKANADE_YELLOW, SAKANADE_PALE_YELLOW);
        }
        if (held.m_150930_(Bleach_mod.SAKANADE.get())) {
            return formFx(starting, 0.95F, SAKANADE_PALE_YELLOW, SAKANADE_YELLOW);
        }
        if (held.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
            return formFx(starting, 1.35F, KYOKA_PURPLE, KYOKA_PALE_PURPLE);
        }
        if (held.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())) {
            return formFx(starting, 1.00F, KYOKA_PALE_PURPLE, KYOKA_PURPLE);
        }
        if (held.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
            return formFx(starting, 1.80F, NOZARASHI_BANKAI_RED, NOZARASHI_BANKAI_DARK_RED);
        }
        if (held.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())) {
            return formFx(starting, 1.45F, NOZARASHI_SHIKAI_YELLOW, NOZARASHI_YELLOW);
        }
        if (held.m_150930_(Bleach_mod.NOZARASHI.get())) {
            return formFx(starting, 1.00F, NOZARASHI_YELLOW, PURE_WHITE);
        }
        if (held.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            return formFx(starting, 1.90F, RYUJIN_EMBER_RED, RYUJIN_FLAME_GOLD);
        }
        if (held.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())) {
            return formFx(starting, 1.50F, RYUJIN_FLAME_ORANGE, RYUJIN_FLAME_GOLD);
        }
        // Both sealed Ryujin Jakka items share the smallest scale in the table, 0.68.
        if (held.m_150930_(Bleach_mod.RYUJIN_JAKKA.get()) || held.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())) {
            return formFx(starting, 0.68F, RYUJIN_EMBER_RED, RYUJIN_FLAME_ORANGE);
        }
        // Null tells startFx and chargeFx to use their generic fallback.
        return null;
    }

    /**
     * Builds settings from one scale per form. A start call uses 82 percent of that scale and 0.48
     * as its second value, while a charge call uses the full scale and 0.95. For example, scale
     * 1.35 gives 1.107 when starting and 1.35 while charging.
     */
    private static BleachParticleSettings formFx(boolean starting, float scale, BleachFxColor primary, BleachFxColor secondary) {
        return new BleachParticleSettings(starting ? scale * 0.82F : scale, starting ? 0.48F : 0.95F, primary, secondary);
    }

    /**
     * Searches the main hand, then the off hand, then the sheathed slot, and returns the first
     * stack that isChargeZanpakutou accepts. The sheathed slot is checked only for a ServerPlayer.
     */
    private static ItemStack heldChargeItem(Player player) {
        ItemStack mainHand = player.m_21120_(InteractionHand.MAIN_HAND);
        if (isChargeZanpakutou(mainHand)) {
            return mainHand;
        }
        ItemStack offHand = player.m_21120_(InteractionHand.OFF_HAND);
        if (isChargeZanpakutou(offHand)) {
            return offHand;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            ItemStack sheathed = ZanpakutouSheatheHandler.getSheathed(serverPlayer);
            if (isChargeZanpakutou(sheathed)) {
                return sheathed;
            }
        }
        // Returned when no source matches. Callers compare it with item checks or test it with
        // m_41619_, so they need no null handling.
        return ItemStack.f_41583_;
    }

    private static boolean isHoldingTensaZangetsu(Player player) {
        return isTensaZangetsu(player.m_21120_(InteractionHand.MAIN_HAND))
                || isTensaZangetsu(player.m_21120_(InteractionHand.OFF_HAND));
    }

    /**
     * Both ZANGETSU_DANGAI and TENSA_ZANGETSU match here.
     */
    private static boolean isTensaZangetsu(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get());
    }

    private static boolean isHoldingHyorinmaru(Player player) {
        return isHyorinmaru(player.m_21120_(InteractionHand.MAIN_HAND))
                || isHyorinmaru(player.m_21120_(InteractionHand.OFF_HAND));
    }

    /**
     * Matches all three Hyorinmaru items and all three Sode no Shirayuki items, so both families
     * count as charge items through this one check.
     */
    private static boolean isHyorinmaru(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.HYORINMARU.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
    }

    private static boolean isHoldingSakanade(Player player) {
        return isSakanade(player.m_21120_(InteractionHand.MAIN_HAND))
                || isSakanade(player.m_21120_(InteractionHand.OFF_HAND));
    }

    /**
     * Matches the two Sakanade items and SAKASHIMA_YOKOSHIMA.
     */
    private static boolean isSakanade(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.SAKANADE.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get());
    }

    private static boolean isHoldingKyokaSuigetsu(Player player) {
        return isKyokaSuigetsu(player.m_21120_(InteractionHand.MAIN_HAND))
                || isKyokaSuigetsu(player.m_21120_(InteractionHand.OFF_HAND));
    }

    /**
     * Matches the base and shikai Kyoka Suigetsu items.
     */
    private static boolean isKyokaSuigetsu(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())
                || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
    }

    private static BleachParticleSettings nozarashiStartFx(Player player) {
        ItemStack stack = heldNozarashi(player);
        if (stack.m_41619_()) {
            return null;
        }
        if (stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
            return NOZARASHI_BANKAI_START_FX;
        }
        if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())) {
            return NOZARASHI_SHIKAI_START_FX;
        }
        return NOZARASHI_START_FX;
    }

    private static BleachParticleSettings nozarashiChargeFx(Player player) {
        ItemStack stack = heldNozarashi(player);
        if (stack.m_41619_()) {
            return null;
        }
        if (stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
            return NOZARASHI_BANKAI_CHARGE_FX;
        }
        if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())) {
            return NOZARASHI_SHIKAI_CHARGE_FX;
        }
        return NOZARASHI_CHARGE_FX;
    }

    private static ItemStack heldNozarashi(Player player) {
        ItemStack mainHand = player.m_21120_(InteractionHand.MAIN_HAND);
        if (isNozarashi(mainHand)) {
            return mainHand;
        }
        ItemStack offHand = player.m_21120_(InteractionHand.OFF_HAND);
        return isNozarashi(offHand) ? offHand : ItemStack.f_41583_;
    }

    /**
     * Called only from the start branch of setCharging, so the style is recorded once per charge.
     * Stacks for which m_41619_ is true are passed over.
     */
    private static void rememberHeldStyle(Player player) {
        ItemStack active = heldChargeItem(player);
        if (!active.m_41619_()) {
            ZanpakutouStyleHandler.rememberStyle(player, active);
        }
    }

    /**
     * Defines which stacks count as a charge item. Only these can be picked by heldChargeItem and
     * so reach mappedFormFx, the Ryujin effect or rememberHeldStyle.
     */
    private static boolean isChargeZanpakutou(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                || isTensaZangetsu(stack)
                || isHyorinmaru(stack)
                || isSakanade(stack)
                || isKyokaSuigetsu(stack)
                || isNozarashi(stack)
                || stack.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                || isRyujinJakka(stack);
    }

    /**
     * Matches all three Nozarashi items, from base through bankai.
     */
    private static boolean isNozarashi(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.NOZARASHI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get());
    }

    /**
     * Matches the four Ryujin Jakka items. A match sends both the start and tick effects to
     * chargeRyujinJakka.
     */
    private static boolean isRyujinJakka(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
    }

    /**
     * Maps bankai to 2 and shikai to 1. Both sealed items, and any other stack, give 0.
     */
    private static int ryujinChargeStage(ItemStack stack) {
        if (stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            return 2;
        }
        if (stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())) {
            return 1;
        }
        return 0;
    }
}
