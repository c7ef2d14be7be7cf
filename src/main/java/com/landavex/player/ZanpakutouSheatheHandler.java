/*
 * Keeps one zanpakutou stack per player in the player's persistent NBT under a fixed key. The
 * stack moves out of and back into the inventory on key presses, and a held one is saved at death.
 * Server events and handleKey are the entry points. Sheathe, unsheathe and the death handler write
 * through setSheathed or clearSheathed, which edit the tag and then broadcast the new state.
 * getSheathed reads the tag and filters it through isZanpakutou, so a stored stack that fails that
 * test reads as ItemStack.f_41583_. Each sync sends SyncSheathedZanpakutouPacket with the owner's
 * m_20148_ value and sheathed stack to one receiver: on login, on tracking start and on every
 * change.
 */
package com.landavex.player;

import com.landavex.Bleach_mod;
import com.landavex.item.ZangetsuItem;
import com.landavex.item.ZanpakutouStyleHandler;
import com.landavex.network.BleachNetwork;
import com.landavex.network.SyncSheathedZanpakutouPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class ZanpakutouSheatheHandler {
    /**
     * Key inside the Player.PERSISTED_NBT_TAG compound; the value is the stack written by
     * m_41739_, and getStoredStack reads it only when it has tag type 10.
     */
    private static final String SHEATHED_ZANPAKUTOU_TAG = "BleachSheathedZanpakutou";

    private ZanpakutouSheatheHandler() {
    }

    // On death, a held zanpakutou is moved into the sheathed slot so it is kept.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Skips non-server players and players whose current sheathed stack fails m_41619_, the
        // same test sheathe uses before reporting already_sheathed, so a stored stack is not
        // replaced at death.
        if (!(event.getEntity() instanceof ServerPlayer player) || !getSheathed(player).m_41619_()) {
            return;
        }

        // The main hand is tried first and the off hand is picked otherwise; the recheck below
        // means a player holding a zanpakutou in neither hand keeps nothing.
        InteractionHand hand = isZanpakutou(player.m_21205_())
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        ItemStack heldStack = player.m_21120_(hand);
        if (!isZanpakutou(heldStack)) {
            return;
        }

        // A copy from m_41777_ is stored before the hand slot is set to ItemStack.f_41583_, and
        // setSheathed broadcasts the change.
        setSheathed(player, heldStack.m_41777_());
        player.m_21008_(hand, ItemStack.f_41583_);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The Dangai cleanup runs before any sync, so the packets below carry the state after it.
        restoreLegacySheathedDangai(player);
        // Sends every online player's sheathed state to the newcomer; the loop includes the
        // newcomer, and the call below then sends the newcomer's own state to everyone.
        for (ServerPlayer current : player.f_8924_.m_6846_().m_11314_()) {
            syncTo(player, current);
        }
        syncToAll(player);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer receiver)
                || !(event.getTarget() instanceof ServerPlayer target)) {
            return;
        }
        // syncTo takes the receiving player first and the player whose stack is sent second, so
        // here the tracker learns the tracked player's stack.
        syncTo(receiver, target);
    }

    /**
     * Called with true to store and false to retrieve; a player failing both PlayerRaceHandler
     * checks gets only the race_required message.
     */
    public static void handleKey(ServerPlayer player, boolean sheathe) {
        if (!PlayerRaceHandler.isShinigami(player) && !PlayerRaceHandler.isArrancarEvolved(player)) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.sheathe.race_required"), true);
            return;
        }
        if (sheathe) {
            sheathe(player);
        } else {
            unsheathe(player);
        }
    }

    private static void sheathe(ServerPlayer player) {
        if (!getSheathed(player).m_41619_()) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.sheathe.already_sheathed"), true);
            return;
        }

        // findZanpakutouSlot returns -1 when no slot qualifies.
        int slot = findZanpakutouSlot(player);
        if (slot < 0) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.sheathe.zanpakutou_required"), true);
            return;
        }

        ItemStack stack = player.m_150109_().m_8020_(slot);
        // The style is remembered from the live stack before it is copied into the tag and its
        // slot replaced.
        ZanpakutouStyleHandler.rememberStyle(player, stack);
        setSheathed(player, stack.m_41777_());
        player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
        // f_36096_.m_38946_ follows each inventory change in this class: here, in unsheathe and in
        // the Dangai restore.
        player.f_36096_.m_38946_();
        player.m_5661_(Component.m_237115_("message.bleach_mod.sheathe.sheathed"), true);
    }

    private static void unsheathe(ServerPlayer player) {
        ItemStack sheathed = getSheathed(player);
        if (sheathed.m_41619_()) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.sheathe.nothing_sheathed"), true);
            return;
        }
        // containsItem compares only the item from m_41720_, so any stack of the same item
        // anywhere in the inventory blocks unsheathing, not just an identical stack.
        if (containsItem(player, sheathed)) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.sheathe.already_present"), true);
            return;
        }

        // A result from m_36062_ below zero is reported as inventory_full and leaves the tag in
        // place.
        int freeSlot = player.m_150109_().m_36062_();
        if (freeSlot < 0) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.sheathe.inventory_full"), true);
            return;
        }

        // The stack read from the tag goes into the free slot first; clearSheathed then removes
        // the tag and broadcasts the empty state.
        player.m_150109_().m_6836_(freeSlot, sheathed);
        clearSheathed(player);
        player.f_36096_.m_38946_();
        player.m_5661_(Component.m_237115_("message.bleach_mod.sheathe.unsheathed"), true);
    }

    // Prefers the selected hotbar slot, then the offhand, then any other slot.
    private static int findZanpakutouSlot(ServerPlayer player) {
        int selected = player.m_150109_().f_35977_;
        if (isZanpakutou(player.m_150109_().m_8020_(selected))) {
            return selected;
        }

        // The last index below m_6643_ is treated as the offhand, per the comment above; the full
        // scan after it revisits both earlier slots, which only repeats checks.
        int offhand = player.m_150109_().m_6643_() - 1;
        if (isZanpakutou(player.m_150109_().m_8020_(offhand))) {
            return offhand;
        }

        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (isZanpakutou(player.m_150109_().m_8020_(slot))) {
                return slot;
            }
        }
        return -1;
    }

    private static boolean containsItem(ServerPlayer player, ItemStack target) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(target.m_41720_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any ZangetsuItem counts except ZANGETSU_DANGAI, so a Dangai can neither be sheathed nor read
     * back through getSheathed.
     */
    private static boolean isZanpakutou(ItemStack stack) {
        return stack.m_41720_() instanceof ZangetsuItem
                && !stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get());
    }

    public static ItemStack getSheathed(ServerPlayer player) {
        ItemStack stack = getStoredStack(player);
        return isZanpakutou(stack) ? stack : ItemStack.f_41583_;
    }

    private static ItemStack getStoredStack(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // Returns ItemStack.f_41583_ unless the key holds a tag of type 10; otherwise the stack is
        // rebuilt with ItemStack.m_41712_.
        if (!persisted.m_128425_(SHEATHED_ZANPAKUTOU_TAG, 10)) {
            return ItemStack.f_41583_;
        }
        return ItemStack.m_41712_(persisted.m_128469_(SHEATHED_ZANPAKUTOU_TAG));
    }

    // A stored Dangai is no longer a valid sheathed item; give it back to the player.
    private static void restoreLegacySheathedDangai(ServerPlayer player) {
        // Reads the raw stored stack, because getSheathed would already hide a Dangai.
        ItemStack stored = getStoredStack(player);
        if (!stored.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
            return;
        }

        // The tag is cleared only when m_36054_ accepts the copy; otherwise the Dangai stays
        // stored and the same check runs again at the next login.
        if (player.m_150109_().m_36054_(stored.m_41777_())) {
            clearSheathed(player);
            player.f_36096_.m_38946_();
        }
    }

    public static void setSheathed(ServerPlayer player, ItemStack stack) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128365_(SHEATHED_ZANPAKUTOU_TAG, stack.m_41739_(new CompoundTag()));
        // The edited persisted compound is put back under Player.PERSISTED_NBT_TAG before syncing;
        // clearSheathed follows the same pattern.
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        syncToAll(player);
    }

    public static void clearSheathed(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128473_(SHEATHED_ZANPAKUTOU_TAG);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        syncToAll(player);
    }

    private static void syncToAll(ServerPlayer player) {
        if (player.f_8924_ == null) {
            return;
        }
        for (ServerPlayer receiver : player.f_8924_.m_6846_().m_11314_()) {
            syncTo(receiver, player);
        }
    }

    private static void syncTo(ServerPlayer receiver, ServerPlayer player) {
        // Sends getSheathed rather than the raw tag, so a stored Dangai or other non-zanpakutou
        // goes out as ItemStack.f_41583_.
        BleachNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> receiver),
                new SyncSheathedZanpakutouPacket(player.m_20148_(), getSheathed(player))
        );
    }
}
