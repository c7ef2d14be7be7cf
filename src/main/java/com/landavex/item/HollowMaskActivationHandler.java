/*
 * Manages a hollow mask item in the head slot, marked by an item tag, on the server. Shinigami get
 * it from a one-time random roll at low health, or by key once mastery is full. Hollows get it as
 * a race mask. On each end-of-tick player event the code checks race and transformation first,
 * then runs a small state machine. The activation state lives in two in-memory UUID sets, and
 * mastery, cooldown, style and the regeneration deadline live in persistent player NBT. Cancelling
 * an incomplete mask, by taking it off or letting it expire, adds ten mastery; at 100 the mask can
 * be activated by key and gets Curse of Binding.
 */
package com.landavex.item;

import com.landavex.BleachGameRules;
import com.landavex.Bleach_mod;
import com.landavex.network.BleachNetwork;
import com.landavex.network.SyncActivateMaskCooldownPacket;
import com.landavex.player.IchigoVastoLordeTransformationHandler;
import com.landavex.player.PlayerRaceHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class HollowMaskActivationHandler {
    /**
     * Item-tag keys are the auto-activated flag, expiry and style; player-data keys are the active
     * style, cooldown deadline, roll flag and regeneration deadline; mastery is written to both.
     */
    private static final String AUTO_ACTIVATED_TAG = "BleachAutoActivatedMask";
    private static final String MASK_MASTERY_TAG = "BleachMaskMastery";
    private static final String MASK_EXPIRES_AT_TAG = "BleachMaskExpiresAt";
    private static final String MASK_STYLE_TAG = "BleachMaskStyle";
    private static final String ACTIVE_MASK_STYLE_TAG = "BleachActiveMaskStyle";
    private static final String ACTIVATE_MASK_COOLDOWN_UNTIL_TAG = "BleachActivateMaskCooldownUntil";
    private static final String LOW_HEALTH_ROLL_ATTEMPTED_TAG = "BleachLowHealthMaskRollAttempted";
    private static final String MASK_REGENERATION_UNTIL_TAG = "BleachMaskRegenerationUntil";

    /**
     * Health at or below a quarter of max counts as low, e.g. 5 of 20; each low-health episode
     * gets one 10% roll.
     */
    private static final float LOW_HEALTH_THRESHOLD = 0.25F;
    private static final float INCOMPLETE_MASK_ACTIVATION_CHANCE = 0.10F;
    private static final int MASTERY_STEP = 10;
    private static final int MAX_MASTERY = 100;
    private static final int HOLLOW_RACE_MASK_MASTERY = 0;
    /**
     * Tick durations at 20 ticks per second: an incomplete mask lasts 6000 (5 minutes), the key
     * cooldown is 600 (30 seconds) and regeneration is 100 (5 seconds).
     */
    private static final int INCOMPLETE_MASK_DURATION_TICKS = 6000;
    private static final int ACTIVATE_MASK_COOLDOWN_TICKS = 600;
    private static final int REGENERATION_DURATION_TICKS = 100;

    /**
     * Held only in memory: ACTIVE_AUTO_MASKS holds players whose mask is active, and
     * CANCELLED_ACTIVATIONS stops a worn auto mask from being reactivated until health recovers or
     * the key is used.
     */
    private static final Set<UUID> ACTIVE_AUTO_MASKS = new HashSet<>();
    private static final Set<UUID> CANCELLED_ACTIVATIONS = new HashSet<>();

    private HollowMaskActivationHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, on the server only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        boolean lowHealth = isLowHealth(player);
        // Clearing the roll flag whenever health is not low gives each new low-health episode
        // exactly one roll.
        if (!lowHealth) {
            player.getPersistentData().remove(LOW_HEALTH_ROLL_ATTEMPTED_TAG);
        }

        // Dead or spectating players lose any auto mask and all activation state.
        if (!player.isAlive() || player.isSpectator()) {
            removeAutoActivatedMasks(player);
            deactivateMask(player);
            CANCELLED_ACTIVATIONS.remove(player.getUUID());
            return;
        }

        // Hollows never use the Shinigami activation state; their mask is handled by evolution
        // stage, and the state is reset every tick.
        if (PlayerRaceHandler.isHollow(player)) {
            if (PlayerRaceHandler.isArrancarEvolved(player)) {
                ACTIVE_AUTO_MASKS.remove(player.getUUID());
                player.getPersistentData().remove(ACTIVE_MASK_STYLE_TAG);
                player.getPersistentData().remove(MASK_REGENERATION_UNTIL_TAG);
                CANCELLED_ACTIVATIONS.remove(player.getUUID());
                return;
            }
            if (PlayerRaceHandler.isVastoLordeEvolved(player)) {
                handleVastoLordeMask(player, helmet);
            } else if (PlayerRaceHandler.isAdjuchasEvolved(player)) {
                handleAdjuchasMask(player, helmet);
            } else {
                ensureHollowRaceMask(player);
            }
            ACTIVE_AUTO_MASKS.remove(player.getUUID());
            player.getPersistentData().remove(ACTIVE_MASK_STYLE_TAG);
            player.getPersistentData().remove(MASK_REGENERATION_UNTIL_TAG);
            CANCELLED_ACTIVATIONS.remove(player.getUUID());
            return;
        }

        // While the transformation is active, the mask stays disabled and mastery is pinned at
        // max.
        if (IchigoVastoLordeTransformationHandler.isActive(player)) {
            ensureMaskDisabledForVasto(player);
            CANCELLED_ACTIVATIONS.remove(player.getUUID());
            return;
        }

        // A worn auto mask that is neither tracked nor cancelled, for example after the sets were
        // emptied on logout, is restyled, bound if mastered, and activated again.
        if (isAutoActivatedMask(helmet) && !ACTIVE_AUTO_MASKS.contains(player.getUUID())
                && !CANCELLED_ACTIVATIONS.contains(player.getUUID())) {
            updateMaskStyle(player, helmet);
            bindFullMask(helmet);
            activateMask(player);
        }

        // While a mask is active, taking it off or letting an incomplete one expire counts as a
        // cancellation and grants mastery.
        if (ACTIVE_AUTO_MASKS.contains(player.getUUID())) {
            if (!isAutoActivatedMask(helmet)) {
                cancelMask(player);
                return;
            }
            updateMaskStyle(player, helmet);
            if (isExpiredIncompleteMask(player, helmet)) {
                cancelMask(player);
                return;
            }
            return;
        }

        // The cancelled state lasts while health stays low and purges any auto mask that turns up;
        // it clears once health recovers.
        if (CANCELLED_ACTIVATIONS.contains(player.getUUID())) {
            if (!lowHealth) {
                CANCELLED_ACTIVATIONS.remove(player.getUUID());
            } else {
                removeAutoActivatedMasks(player);
                deactivateMask(player);
            }
            return;
        }

        // Only Shinigami roll for a mask.
        if (!lowHealth || !PlayerRaceHandler.isShinigami(player)) {
            return;
        }

        if (player.getPersistentData().getBoolean(LOW_HEALTH_ROLL_ATTEMPTED_TAG)) {
            return;
        }

        // The flag is set before rolling, so a failed roll is not retried every tick in the same
        // low-health episode.
        player.getPersistentData().putBoolean(LOW_HEALTH_ROLL_ATTEMPTED_TAG, true);
        if (player.getRandom().nextFloat() < INCOMPLETE_MASK_ACTIVATION_CHANCE) {
            equipAutoActivatedMask(player, helmet);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the in-memory state; mastery and cooldown in persistent data are untouched.
        UUID playerId = event.getEntity().getUUID();
        ACTIVE_AUTO_MASKS.remove(playerId);
        CANCELLED_ACTIVATIONS.remove(playerId);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Copies the clamped mastery, the cooldown deadline and the last zanpakutou style to the
        // new player entity; active style, regeneration and expiry are not carried over.
        int mastery = getMaskMastery(event.getOriginal().getPersistentData());
        long cooldownUntil = event.getOriginal().getPersistentData().getLong(ACTIVATE_MASK_COOLDOWN_UNTIL_TAG);
        event.getEntity().getPersistentData().putInt(MASK_MASTERY_TAG, mastery);
        event.getEntity().getPersistentData().putLong(ACTIVATE_MASK_COOLDOWN_UNTIL_TAG, cooldownUntil);
        event.getEntity().getPersistentData().putString(
                "BleachLastZanpakutouStyle",
                ZanpakutouStyleHandler.getLastStyle(event.getOriginal()));
    }

    /**
     * The player must be alive, not a spectator, at mastery 100, and off cooldown when cooldowns
     * are on. Because mastery is then 100, a newly equipped mask gets no expiry and is bound.
     */
    public static void activateByKey(ServerPlayer player) {
        if (IchigoVastoLordeTransformationHandler.isActive(player)) {
            ensureMaskDisabledForVasto(player);
            return;
        }

        if (!player.isAlive() || player.isSpectator() || getMaskMastery(player) < MAX_MASTERY) {
            return;
        }
        long remainingCooldownTicks = BleachGameRules.cooldownsEnabled(player.level())
                ? getRemainingActivateMaskCooldownTicks(player)
                : 0L;
        if (remainingCooldownTicks > 0) {
            return;
        }

        // Clearing the cancelled mark lets the tick handler keep the mask active rather than purge
        // it.
        CANCELLED_ACTIVATIONS.remove(player.getUUID());
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (isAutoActivatedMask(helmet)) {
            activateMask(player);
            return;
        }

        equipAutoActivatedMask(player, helmet);
    }

    /**
     * Returns the cooldown ticks now in effect. This is 0 during the transformation, for Hollows,
     * or with cooldowns off; 600 right after a deactivation; otherwise whatever remains.
     */
    public static long deactivateByKey(ServerPlayer player) {
        if (IchigoVastoLordeTransformationHandler.isActive(player)) {
            ensureMaskDisabledForVasto(player);
            return 0L;
        }

        if (PlayerRaceHandler.isHollow(player)) {
            ensureHollowRaceMask(player);
            return 0L;
        }

        if (getMaskMastery(player) < MAX_MASTERY) {
            return getRemainingActivateMaskCooldownTicks(player);
        }
        if (!isAutoActivatedMask(player.getItemBySlot(EquipmentSlot.HEAD))) {
            return getRemainingActivateMaskCooldownTicks(player);
        }

        removeAutoActivatedMasks(player);
        deactivateMask(player);
        // Marking the player as cancelled stops the tick handler from reactivating; unlike
        // cancelMask, this path adds no mastery.
        CANCELLED_ACTIVATIONS.add(player.getUUID());
        if (BleachGameRules.cooldownsEnabled(player.level())) {
            startActivateMaskCooldown(player);
            return ACTIVATE_MASK_COOLDOWN_TICKS;
        }
        // With cooldowns off, any stored deadline is cleared and 0 is sent to the client.
        clearActivateMaskCooldown(player);
        return 0L;
    }

    /**
     * A base Hollow must wear a bound auto mask with mastery 0 and no expiry or style; any other
     * helmet is moved to the inventory, or dropped if it does not fit.
     */
    public static void ensureHollowRaceMask(ServerPlayer player) {
        if (PlayerRaceHandler.isArrancarEvolved(player)) {
            return;
        }

        if (PlayerRaceHandler.isVastoLordeEvolved(player)) {
            handleVastoLordeMask(player, player.getItemBySlot(EquipmentSlot.HEAD));
            return;
        }

        if (PlayerRaceHandler.isAdjuchasEvolved(player)) {
            handleAdjuchasMask(player, player.getItemBySlot(EquipmentSlot.HEAD));
            return;
        }

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!isHollowRaceMask(helmet)) {
            if (!helmet.isEmpty()) {
                ItemStack previousHelmet = helmet.copy();
                boolean added = player.getInventory().add(previousHelmet);
                if (!added) {
                    player.drop(previousHelmet, false);
                }
            }

            ItemStack mask = new ItemStack(Bleach_mod.HOLLOW_MASK.get());
            prepareHollowRaceMask(mask);
            player.setItemSlot(EquipmentSlot.HEAD, mask);
            return;
        }

        prepareHollowRaceMask(helmet);
    }

    /**
     * Example: a deadline of 12600 at game time 12000 gives 600; a missing tag reads 0, which
     * clamps to 0.
     */
    public static long getRemainingActivateMaskCooldownTicks(ServerPlayer player) {
        if (!BleachGameRules.cooldownsEnabled(player.level())) {
            return 0L;
        }
        long cooldownUntil = player.getPersistentData().getLong(ACTIVATE_MASK_COOLDOWN_UNTIL_TAG);
        return Math.max(0L, cooldownUntil - player.level().getGameTime());
    }

    public static void clearActivateMaskCooldown(ServerPlayer player) {
        player.getPersistentData().remove(ACTIVATE_MASK_COOLDOWN_UNTIL_TAG);
        // Sends 0 so the client's cooldown display matches the server.
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncActivateMaskCooldownPacket(0L));
    }

    /**
     * Clears cancellation, masks, activation state and cooldown all at once.
     */
    public static void forceDeactivateForMugetsu(ServerPlayer player) {
        CANCELLED_ACTIVATIONS.remove(player.getUUID());
        removeAutoActivatedMasks(player);
        deactivateMask(player);
        clearActivateMaskCooldown(player);
    }

    public static int getMaskMasteryValue(ServerPlayer player) {
        return getMaskMastery(player);
    }

    /**
     * True for any non-Hollow wearing an auto mask, whether or not it is in the active set.
     */
    public static boolean hasActiveHealthBoost(ServerPlayer player) {
        return !PlayerRaceHandler.isHollow(player)
                && isAutoActivatedMask(player.getItemBySlot(EquipmentSlot.HEAD));
    }

    /**
     * The window is 100 ticks from a new activation; once it has passed, the deadline tag is
     * removed as a side effect.
     */
    public static boolean isActivationRegenerationActive(ServerPlayer player) {
        long activeUntil = player.getPersistentData().getLong(MASK_REGENERATION_UNTIL_TAG);
        if (activeUntil > player.level().getGameTime()) {
            return true;
        }
        player.getPersistentData().remove(MASK_REGENERATION_UNTIL_TAG);
        return false;
    }

    /**
     * Mastery is clamped to 0..100, e.g. 150 becomes 100, and forced to 100 during the
     * transformation. A worn auto mask is unexpired and bound at 100; below 100 it is removed.
     */
    public static void setMaskMastery(ServerPlayer player, int mastery) {
        int clampedMastery = IchigoVastoLordeTransformationHandler.isActive(player)
                ? MAX_MASTERY
                : Math.max(0, Math.min(MAX_MASTERY, mastery));
        player.getPersistentData().putInt(MASK_MASTERY_TAG, clampedMastery);
        player.getPersistentData().remove(ACTIVATE_MASK_COOLDOWN_UNTIL_TAG);

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (isAutoActivatedMask(helmet)) {
            CompoundTag tag = helmet.getOrCreateTag();
            tag.putInt(MASK_MASTERY_TAG, clampedMastery);
            if (clampedMastery >= MAX_MASTERY) {
                tag.remove(MASK_EXPIRES_AT_TAG);
                updateMaskStyle(player, helmet);
                bindFullMask(helmet);
            } else {
                removeAutoActivatedMasks(player);
                deactivateMask(player);
            }
        }

        CANCELLED_ACTIVATIONS.remove(player.getUUID());
    }

    public static void ensureMaskDisabledForVasto(ServerPlayer player) {
        player.getPersistentData().putInt(MASK_MASTERY_TAG, MAX_MASTERY);
        removeAutoActivatedMasks(player);
        ACTIVE_AUTO_MASKS.remove(player.getUUID());
        CANCELLED_ACTIVATIONS.remove(player.getUUID());
        player.getPersistentData().remove(ACTIVE_MASK_STYLE_TAG);
        player.getPersistentData().remove(MASK_REGENERATION_UNTIL_TAG);
    }

    /**
     * The maxHealth check avoids dividing by zero.
     */
    private static boolean isLowHealth(ServerPlayer player) {
        float maxHealth = player.getMaxHealth();
        return maxHealth > 0.0F && player.getHealth() / maxHealth <= LOW_HEALTH_THRESHOLD;
    }

    /**
     * Mastery is written before the expiry and binding steps, because both read it from the mask
     * tag. Style is written before expiry, because sakanade masks get none.
     */
    private static void equipAutoActivatedMask(ServerPlayer player, ItemStack helmet) {
        if (!helmet.isEmpty()) {
            ItemStack previousHelmet = helmet.copy();
            boolean added = player.getInventory().add(previousHelmet);
            if (!added) {
                player.drop(previousHelmet, false);
            }
        }

        ItemStack mask = new ItemStack(Bleach_mod.HOLLOW_MASK.get());
        CompoundTag tag = mask.getOrCreateTag();
        tag.putBoolean(AUTO_ACTIVATED_TAG, true);
        tag.putInt(MASK_MASTERY_TAG, getMaskMastery(player));
        updateMaskStyle(player, mask);
        setIncompleteMaskExpiration(player, mask);
        bindFullMask(mask);
        player.setItemSlot(EquipmentSlot.HEAD, mask);
        activateMask(player);
    }

    private static void activateMask(ServerPlayer player) {
        // Set.add is false for a player already tracked, so the regeneration window starts only on
        // a new activation.
        if (ACTIVE_AUTO_MASKS.add(player.getUUID())) {
            player.getPersistentData().putLong(MASK_REGENERATION_UNTIL_TAG, player.level().getGameTime() + REGENERATION_DURATION_TICKS);
        }
    }

    private static void cancelMask(ServerPlayer player) {
        // The style is read before removal, because removal clears both the helmet and the active
        // style tag.
        boolean sakanadeMask = isSakanadeActiveMask(player);
        CANCELLED_ACTIVATIONS.add(player.getUUID());
        removeAutoActivatedMasks(player);
        deactivateMask(player);
        if (!sakanadeMask) {
            player.sendSystemMessage(Component.literal("Stupid!"));
        }
        player.sendSystemMessage(Component.literal(increaseMaskMastery(player) + "% Mask Mastery"));
    }

    private static int increaseMaskMastery(ServerPlayer player) {
        // Example: 95 + 10 is capped at 100.
        int mastery = Math.min(MAX_MASTERY, getMaskMastery(player) + MASTERY_STEP);
        player.getPersistentData().putInt(MASK_MASTERY_TAG, mastery);
        return mastery;
    }

    private static int getMaskMastery(ServerPlayer player) {
        return getMaskMastery(player.getPersistentData());
    }

    private static int getMaskMastery(CompoundTag tag) {
        // A missing tag reads 0; stored values outside 0..100 are clamped.
        return Math.max(0, Math.min(MAX_MASTERY, tag.getInt(MASK_MASTERY_TAG)));
    }

    private static void startActivateMaskCooldown(ServerPlayer player) {
        player.getPersistentData().putLong(
                ACTIVATE_MASK_COOLDOWN_UNTIL_TAG,
                player.level().getGameTime() + ACTIVATE_MASK_COOLDOWN_TICKS);
    }

    /**
     * Clears activation state only and leaves the item, so callers pair it with
     * removeAutoActivatedMasks.
     */
    private static void deactivateMask(ServerPlayer player) {
        ACTIVE_AUTO_MASKS.remove(player.getUUID());
        player.getPersistentData().remove(ACTIVE_MASK_STYLE_TAG);
        player.getPersistentData().remove(MASK_REGENERATION_UNTIL_TAG);
    }

    /**
     * Scans the head slot, every inventory container slot and the cursor stack, so taking an auto
     * mask off cannot keep it.
     */
    private static void removeAutoActivatedMasks(ServerPlayer player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (isAutoActivatedMask(helmet)) {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }

        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isAutoActivatedMask(stack)) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }

        if (isAutoActivatedMask(player.containerMenu.getCarried())) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
        }
    }

    /**
     * A hollow mask without the flag is an ordinary item that this handler ignores.
     */
    private static boolean isAutoActivatedMask(ItemStack stack) {
        return stack.is(Bleach_mod.HOLLOW_MASK.get())
                && stack.hasTag()
                && stack.getTag().getBoolean(AUTO_ACTIVATED_TAG);
    }

    /**
     * An auto mask without the curse fails this check and is replaced by a fresh one in
     * ensureHollowRaceMask.
     */
    private static boolean isHollowRaceMask(ItemStack stack) {
        return stack.is(Bleach_mod.HOLLOW_MASK.get())
                && stack.hasTag()
                && stack.getTag().getBoolean(AUTO_ACTIVATED_TAG)
                && stack.getEnchantmentLevel(Enchantments.BINDING_CURSE) > 0;
    }

    /**
     * A worn auto mask is kept and unbound. Without one, the player tries to evolve to Arrancar,
     * and on success every mask is purged.
     */
    private static void handleVastoLordeMask(ServerPlayer player, ItemStack helmet) {
        if (isAutoActivatedMask(helmet)) {
            prepareVastoLordeMask(helmet);
            return;
        }

        if (PlayerRaceHandler.evolveToArrancar(player)) {
            removeAutoActivatedMasks(player);
            deactivateMask(player);
        }
    }

    private static void handleAdjuchasMask(ServerPlayer player, ItemStack helmet) {
        if (isAutoActivatedMask(helmet)) {
            prepareAdjuchasMask(helmet);
            return;
        }

        if (PlayerRaceHandler.evolveToArrancar(player)) {
            removeAutoActivatedMasks(player);
            deactivateMask(player);
        }
    }

    /**
     * The curse is added directly because bindFullMask binds only at mastery 100, and the race
     * mask holds 0.
     */
    private static void prepareHollowRaceMask(ItemStack mask) {
        CompoundTag tag = mask.getOrCreateTag();
        tag.putBoolean(AUTO_ACTIVATED_TAG, true);
        tag.putInt(MASK_MASTERY_TAG, HOLLOW_RACE_MASK_MASTERY);
        tag.remove(MASK_EXPIRES_AT_TAG);
        tag.remove(MASK_STYLE_TAG);
        if (mask.getEnchantmentLevel(Enchantments.BINDING_CURSE) <= 0) {
            mask.enchant(Enchantments.BINDING_CURSE, 1);
        }
    }

    /**
     * Same as the race mask but without the curse, so it can be taken off, which
     * handleVastoLordeMask treats as an evolution attempt.
     */
    private static void prepareVastoLordeMask(ItemStack mask) {
        CompoundTag tag = mask.getOrCreateTag();
        tag.putBoolean(AUTO_ACTIVATED_TAG, true);
        tag.putInt(MASK_MASTERY_TAG, HOLLOW_RACE_MASK_MASTERY);
        tag.remove(MASK_EXPIRES_AT_TAG);
        tag.remove(MASK_STYLE_TAG);
        removeBindingCurse(mask);
    }

    /**
     * Same as prepareVastoLordeMask, for the Adjuchas stage.
     */
    private static void prepareAdjuchasMask(ItemStack mask) {
        CompoundTag tag = mask.getOrCreateTag();
        tag.putBoolean(AUTO_ACTIVATED_TAG, true);
        tag.putInt(MASK_MASTERY_TAG, HOLLOW_RACE_MASK_MASTERY);
        tag.remove(MASK_EXPIRES_AT_TAG);
        tag.remove(MASK_STYLE_TAG);
        removeBindingCurse(mask);
    }

    /**
     * Rebuilds the enchantment map without the curse and keeps every other enchantment.
     */
    private static void removeBindingCurse(ItemStack stack) {
        if (stack.getEnchantmentLevel(Enchantments.BINDING_CURSE) <= 0) {
            return;
        }
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.getEnchantments(stack);
        enchantments.remove(Enchantments.BINDING_CURSE);
        EnchantmentHelper.setEnchantments(enchantments, stack);
    }

    private static boolean isSakanadeMask(ItemStack stack) {
        return isAutoActivatedMask(stack)
                && "sakanade".equals(stack.getOrCreateTag().getString(MASK_STYLE_TAG));
    }

    /**
     * Falls back to the stored active style for when the helmet has already been removed.
     */
    private static boolean isSakanadeActiveMask(ServerPlayer player) {
        if (isSakanadeMask(player.getItemBySlot(EquipmentSlot.HEAD))) {
            return true;
        }
        return "sakanade".equals(player.getPersistentData().getString(ACTIVE_MASK_STYLE_TAG));
    }

    /**
     * Copies the active zanpakutou style into the mask and player data; the inventory is resynced
     * only when the style changed.
     */
    private static void updateMaskStyle(ServerPlayer player, ItemStack mask) {
        if (!isAutoActivatedMask(mask)) {
            return;
        }

        String style = ZanpakutouStyleHandler.getActiveStyle(player);
        String previousStyle = mask.getOrCreateTag().getString(MASK_STYLE_TAG);
        if (style.equals(previousStyle)) {
            player.getPersistentData().putString(ACTIVE_MASK_STYLE_TAG, style);
            return;
        }

        mask.getOrCreateTag().putString(MASK_STYLE_TAG, style);
        player.getPersistentData().putString(ACTIVE_MASK_STYLE_TAG, style);
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    /**
     * Incomplete masks (mastery under 100, not sakanade) expire 6000 ticks after equip, e.g.
     * equipped at game time 1000 they expire at 7000.
     */
    private static void setIncompleteMaskExpiration(ServerPlayer player, ItemStack mask) {
        CompoundTag tag = mask.getOrCreateTag();
        if (!isAutoActivatedMask(mask) || tag.getInt(MASK_MASTERY_TAG) >= MAX_MASTERY || isSakanadeMask(mask)) {
            tag.remove(MASK_EXPIRES_AT_TAG);
            return;
        }

        tag.putLong(MASK_EXPIRES_AT_TAG, player.level().getGameTime() + INCOMPLETE_MASK_DURATION_TICKS);
    }

    private static boolean isExpiredIncompleteMask(ServerPlayer player, ItemStack mask) {
        CompoundTag tag = mask.getOrCreateTag();
        if (!isAutoActivatedMask(mask) || tag.getInt(MASK_MASTERY_TAG) >= MAX_MASTERY || isSakanadeMask(mask)) {
            return false;
        }

        long expiresAt = tag.getLong(MASK_EXPIRES_AT_TAG);
        if (expiresAt <= 0) {
            // Masks without an expiry start their countdown now
            tag.putLong(MASK_EXPIRES_AT_TAG, player.level().getGameTime() + INCOMPLETE_MASK_DURATION_TICKS);
            return false;
        }

        // Expires on the tick game time reaches the deadline.
        return player.level().getGameTime() >= expiresAt;
    }

    /**
     * Binds only at full mastery, so incomplete masks stay removable, and taking one off is what
     * cancels it.
     */
    private static void bindFullMask(ItemStack stack) {
        if (!isAutoActivatedMask(stack) || stack.getOrCreateTag().getInt(MASK_MASTERY_TAG) < MAX_MASTERY) {
            return;
        }
        if (stack.getEnchantmentLevel(Enchantments.BINDING_CURSE) <= 0) {
            stack.enchant(Enchantments.BINDING_CURSE, 1);
        }
    }
}
