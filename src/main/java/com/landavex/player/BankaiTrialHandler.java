/*
 * Runs a per-player Bankai trial whose state lives entirely in the player's persistent data: an
 * active flag, zanpakutou id, inventory slot, spirit UUID and a found-the-true-sword flag.
 * startTrial swaps the released shikai item for its sealed form, records that state and spawns a
 * spirit entity. spawnSwordCopies lays out sword entities with one correct pick, and chooseSword
 * either discards a wrong one or restores the shikai and makes the spirit vulnerable.
 * completeTrial unlocks Bankai and plays a mastery scene. Every other exit (fail, death, login,
 * reset) undoes the item swap, removes the swords and clears the data, and each of these exit
 * methods first checks isTrialActive.
 */
package com.landavex.player;

import com.landavex.Bleach_mod;
import com.landavex.entity.BankaiTrialSpiritEntity;
import com.landavex.entity.BankaiTrialSwordEntity;
import com.landavex.network.BleachNetwork;
import com.landavex.network.StartZangetsuScenePacket;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class BankaiTrialHandler {
    /**
     * Keys in the player's persistent data. They are stored with the player, which is why
     * onPlayerLogin must roll back a trial left active.
     */
    private static final String ACTIVE_TAG = "BleachBankaiTrialActive";
    private static final String ZANPAKUTOU_TAG = "BleachBankaiTrialZanpakutou";
    private static final String INVENTORY_SLOT_TAG = "BleachBankaiTrialInventorySlot";
    private static final String SPIRIT_UUID_TAG = "BleachBankaiTrialSpirit";
    private static final String TRUE_SWORD_FOUND_TAG = "BleachBankaiTrueSwordFound";
    private static final int SWORDS_PER_RING = 12;
    private static final int SWORD_RING_COUNT = 3;
    /**
     * 12 swords in each of 3 rings gives 36 copies, and exactly one index among them is chosen as
     * correct.
     */
    private static final int SWORD_COPY_COUNT = SWORDS_PER_RING * SWORD_RING_COUNT;
    /**
     * chooseSword picks one of these at random for each wrong guess.
     */
    private static final List<String> WRONG_SWORD_LINES = List.of(
            "That is only an imitation.",
            "You are looking with your eyes instead of your soul.",
            "Wrong. Can you still not recognize my power?",
            "A false blade cannot answer your resolve.",
            "Do not choose by appearance alone.",
            "If you cannot find me, you cannot master me.",
            "That blade has no bond with you. Try again."
    );

    private BankaiTrialHandler() {}

    public static boolean isTrialActive(ServerPlayer player) {
        return player.getPersistentData().m_128471_(ACTIVE_TAG);
    }

    /**
     * Reset path: undoes the item swap, removes the sword copies, clears the data and discards the
     * spirit. It does nothing when no trial is active.
     */
    public static void cancelTrialForReset(ServerPlayer player) {
        if (!isTrialActive(player)) {
            return;
        }
        // The spirit is looked up before clearTrialData, because the lookup needs the stored UUID
        // that clearTrialData removes.
        Entity spirit = getTrialSpirit(player);
        restoreReleasedShikai(player);
        removeSwordCopies(player);
        clearTrialData(player);
        if (spirit != null) {
            spirit.m_146870_();
        }
    }

    public static boolean startTrial(ServerPlayer player, String zanpakutou) {
        // Rejects a second trial for the same player and any id that lacks either a shikai or a
        // sealed item mapping.
        if (isTrialActive(player) || getShikaiItem(zanpakutou) == null || getSealedItem(zanpakutou) == null) {
            return false;
        }

        // The player must be holding the released shikai somewhere in the inventory; the first
        // matching slot is the one swapped.
        int releasedSlot = findItemSlot(player, getShikaiItem(zanpakutou));
        if (releasedSlot < 0) {
            return false;
        }

        ItemStack released = player.m_150109_().m_8020_(releasedSlot);
        ItemStack sealed = new ItemStack(getSealedItem(zanpakutou));
        // The released item's tag is carried over to the sealed stack, so restoreReleasedShikai
        // can carry it back later.
        if (released.m_41782_()) {
            sealed.m_41751_(released.m_41783_().m_6426_());
        }
        player.m_150109_().m_6836_(releasedSlot, sealed);

        // State is written before the spirit spawns so that the rollback below and clearTrialData
        // have consistent data to remove.
        player.getPersistentData().m_128379_(ACTIVE_TAG, true);
        player.getPersistentData().m_128359_(ZANPAKUTOU_TAG, zanpakutou);
        player.getPersistentData().m_128405_(INVENTORY_SLOT_TAG, releasedSlot);
        player.getPersistentData().m_128379_(TRUE_SWORD_FOUND_TAG, false);

        BankaiTrialSpiritEntity spirit = Bleach_mod.BANKAI_TRIAL_SPIRIT.get().m_20615_(player.m_9236_());
        // If the entity cannot be created, the original released stack goes back into its slot and
        // the stored state is cleared, leaving the player as before.
        if (spirit == null) {
            player.m_150109_().m_6836_(releasedSlot, released);
            clearTrialData(player);
            return false;
        }

        Vec3 horizontalLook = horizontalLook(player);
        // Places the spirit 4 blocks ahead along the horizontal look direction, at the player's
        // feet height.
        Vec3 position = player.m_20182_().m_82549_(horizontalLook.m_82490_(4.0D));
        spirit.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        spirit.configure(player, zanpakutou);
        spirit.m_6593_(Component.m_237113_(getDisplayName(zanpakutou)));
        spirit.m_20340_(true);
        player.m_284548_().m_7967_(spirit);
        // The stored UUID is what getTrialSpirit uses to find the spirit, and what completeTrial
        // and failTrial match against.
        player.getPersistentData().m_128362_(SPIRIT_UUID_TAG, spirit.m_20148_());
        // Pushes the swapped inventory slot to the client.
        player.f_36096_.m_38946_();

        // Sent only to this player, with the spirit's entity id and the value 1.
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StartZangetsuScenePacket(spirit.m_19879_(), 1));
        player.m_213846_(Component.m_237113_("Your Zanpakuto has been sealed. Find its true blade.")
                .m_130940_(ChatFormatting.DARK_RED));
        return true;
    }

    /**
     * Chat line prefixed with the trial zanpakutou's display name, with the count shown in white.
     */
    public static void sendCountdown(ServerPlayer player, String count) {
        String name = getDisplayName(player.getPersistentData().m_128461_(ZANPAKUTOU_TAG));
        player.m_213846_(Component.m_237113_("<" + name + "> ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(count).m_130940_(ChatFormatting.WHITE)));
    }

    public static void spawnSwordCopies(ServerPlayer player, BankaiTrialSpiritEntity spirit) {
        if (!isTrialActive(player)) {
            return;
        }

        Item shikai = getShikaiItem(spirit.getZanpakutou());
        if (shikai == null) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // Centre is the midpoint of player and spirit, (p + s) * 0.5. For example, a player at
        // (0,64,0) and a spirit at (4,64,0) give (2,64,0).
        Vec3 center = player.m_20182_().m_82549_(spirit.m_20182_()).m_82490_(0.5D);
        // Uniform in 0..35, so any slot in any ring can hold the true blade.
        int correctIndex = player.m_217043_().m_188503_(SWORD_COPY_COUNT);

        for (int i = 0; i < SWORD_COPY_COUNT; i++) {
            // Example for i = 14: ring 1, position 2, angle = 2π·2/12 + 0.18 ≈ 1.227 rad and
            // radius = 4 + 2.15 = 6.15. The rings sit at radii 4, 6.15 and 8.3, and each outer
            // ring is rotated a further 0.18 rad.
            int ring = i / SWORDS_PER_RING;
            int positionInRing = i % SWORDS_PER_RING;
            double angle = Math.PI * 2.0D * positionInRing / SWORDS_PER_RING + ring * 0.18D;
            double radius = 4.0D + ring * 2.15D;
            Vec3 position = center.m_82520_(Math.cos(angle) * radius, 0.55D, Math.sin(angle) * radius);
            BankaiTrialSwordEntity sword = Bleach_mod.BANKAI_TRIAL_SWORD.get().m_20615_(level);
            // A sword that cannot be created is skipped and the loop continues with the next
            // index.
            if (sword == null) {
                continue;
            }
            sword.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            // Yaw comes from the negated ring angle, so each sword is turned according to its
            // place on the circle.
            sword.m_146922_((float) Math.toDegrees(-angle));
            // Every copy shows the same fresh shikai stack; only the flag passed here tells them
            // apart.
            sword.configure(player, new ItemStack(shikai), i == correctIndex);
            level.m_7967_(sword);
        }
    }

    public static void chooseSword(ServerPlayer player, BankaiTrialSwordEntity sword) {
        // Once the true sword has been found, further choices are ignored.
        if (!isTrialActive(player) || player.getPersistentData().m_128471_(TRUE_SWORD_FOUND_TAG)) {
            return;
        }

        // A wrong pick only removes that one copy and sends a random taunt; the trial continues.
        if (!sword.isCorrect()) {
            String name = getDisplayName(player.getPersistentData().m_128461_(ZANPAKUTOU_TAG));
            String line = WRONG_SWORD_LINES.get(player.m_217043_().m_188503_(WRONG_SWORD_LINES.size()));
            player.m_213846_(Component.m_237113_("<" + name + "> ").m_130940_(ChatFormatting.RED)
                    .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE)));
            sword.m_146870_();
            return;
        }

        // The found flag is set first, so any later chooseSword call returns at the guard above.
        player.getPersistentData().m_128379_(TRUE_SWORD_FOUND_TAG, true);
        // The real shikai comes back and every remaining copy is removed before the spirit becomes
        // fightable.
        restoreReleasedShikai(player);
        removeSwordCopies(player);
        Entity spiritEntity = getTrialSpirit(player);
        if (spiritEntity instanceof BankaiTrialSpiritEntity spirit) {
            spirit.setVulnerableToOwner(true);
        }

        String name = getDisplayName(player.getPersistentData().m_128461_(ZANPAKUTOU_TAG));
        player.m_213846_(Component.m_237113_("<" + name + "> ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("You found the true blade. Now prove that you can wield it!")
                        .m_130940_(ChatFormatting.WHITE)));
        player.f_36096_.m_38946_();
    }

    public static void completeTrial(ServerPlayer player, BankaiTrialSpiritEntity spirit) {
        // Only the spirit whose UUID was stored at start can complete the trial. The mastery-scene
        // spirit is never stored, so it cannot complete it.
        if (!isTrialActive(player) || !spirit.m_20148_().equals(getSpiritUuid(player))) {
            return;
        }
        removeSwordCopies(player);
        // Read from the spirit because clearTrialData removes the stored id. This method does not
        // call restoreReleasedShikai.
        String zanpakutou = spirit.getZanpakutou();
        clearTrialData(player);
        ShikaiMeditationHandler.unlockBankai(player);
        spawnMasteryScene(player, zanpakutou);
        player.m_213846_(Component.m_237113_("You mastered " + getDisplayName(zanpakutou)
                + " and unlocked Bankai!").m_130940_(ChatFormatting.GOLD));
    }

    /** Spawna o espírito da cena de mestria à frente do player após vencer o trial. */
    private static void spawnMasteryScene(ServerPlayer player, String zanpakutou) {
        // Spawns a second spirit 3 blocks ahead that is not recorded in the persistent data. The
        // packet carries the value 60 instead of 1.
        BankaiTrialSpiritEntity masterySpirit = Bleach_mod.BANKAI_TRIAL_SPIRIT.get()
                .m_20615_(player.m_9236_());
        if (masterySpirit == null) return;

        Vec3 position = player.m_20182_().m_82549_(horizontalLook(player).m_82490_(3.0D));
        masterySpirit.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        masterySpirit.configureMasteryScene(player, zanpakutou);
        masterySpirit.m_6593_(Component.m_237113_(getDisplayName(zanpakutou)));
        masterySpirit.m_20340_(true);
        masterySpirit.m_20242_(true);
        masterySpirit.m_20225_(true);
        player.m_284548_().m_7967_(masterySpirit);
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StartZangetsuScenePacket(masterySpirit.m_19879_(), 60));
    }

    /**
     * Silently ignores a null player, a player with no active trial, or a spirit other than the
     * recorded one.
     */
    public static void failTrial(@Nullable ServerPlayer player, BankaiTrialSpiritEntity spirit) {
        if (player == null || !isTrialActive(player) || !spirit.m_20148_().equals(getSpiritUuid(player))) {
            return;
        }

        restoreReleasedShikai(player);
        removeSwordCopies(player);
        clearTrialData(player);
        // Passing false sends the message to chat.
        player.m_5661_(Component.m_237113_("The Bankai trial has ended. You may challenge it again."), false);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Only server-side players with an active trial are handled.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isTrialActive(player)) {
            return;
        }
        // If the stored spirit is not found in the player's current level, nothing is rolled back
        // here.
        Entity entity = getTrialSpirit(player);
        if (entity instanceof BankaiTrialSpiritEntity spirit) {
            failTrial(player, spirit);
            spirit.m_146870_();
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // A trial saved as active is rolled back on login, but the spirit itself is not discarded
        // by this handler.
        if (event.getEntity() instanceof ServerPlayer player && isTrialActive(player)) {
            restoreReleasedShikai(player);
            removeSwordCopies(player);
            clearTrialData(player);
        }
    }

    /**
     * Turns the sealed item back into the shikai, carrying its tag. It does nothing if the stored
     * id maps to no items.
     */
    private static void restoreReleasedShikai(ServerPlayer player) {
        String zanpakutou = player.getPersistentData().m_128461_(ZANPAKUTOU_TAG);
        Item shikai = getShikaiItem(zanpakutou);
        Item sealed = getSealedItem(zanpakutou);
        if (shikai == null || sealed == null) {
            return;
        }

        int storedSlot = player.getPersistentData().m_128451_(INVENTORY_SLOT_TAG);
        // The stored slot is used only if it is in range and still holds the sealed item.
        // Otherwise the first sealed item found is used. For example, if it was moved from slot 5
        // to slot 12, slot 5 fails the check and the search returns 12.
        int slot = storedSlot >= 0 && storedSlot < player.m_150109_().m_6643_()
                && player.m_150109_().m_8020_(storedSlot).m_150930_(sealed)
                ? storedSlot
                : findItemSlot(player, sealed);
        // With no sealed item anywhere in the inventory, nothing is restored.
        if (slot < 0) {
            return;
        }

        ItemStack current = player.m_150109_().m_8020_(slot);
        ItemStack released = new ItemStack(shikai);
        if (current.m_41782_()) {
            released.m_41751_(current.m_41783_().m_6426_());
        }
        player.m_150109_().m_6836_(slot, released);
    }

    private static void removeSwordCopies(ServerPlayer player) {
        // Only copies within a box grown by 128 blocks around the player, and owned by this
        // player's UUID, are removed.
        AABB area = player.m_20191_().m_82400_(128.0D);
        for (BankaiTrialSwordEntity sword : player.m_284548_().m_6443_(BankaiTrialSwordEntity.class, area,
                candidate -> player.m_20148_().equals(candidate.getOwnerUuid()))) {
            sword.m_146870_();
        }
    }

    @Nullable
    private static Entity getTrialSpirit(ServerPlayer player) {
        UUID uuid = getSpiritUuid(player);
        // The lookup searches only the player's current level.
        return uuid == null ? null : player.m_284548_().m_8791_(uuid);
    }

    @Nullable
    private static UUID getSpiritUuid(ServerPlayer player) {
        return player.getPersistentData().m_128403_(SPIRIT_UUID_TAG)
                ? player.getPersistentData().m_128342_(SPIRIT_UUID_TAG) : null;
    }

    /**
     * Removing the active flag ends the trial for every isTrialActive check.
     */
    private static void clearTrialData(ServerPlayer player) {
        player.getPersistentData().m_128473_(ACTIVE_TAG);
        player.getPersistentData().m_128473_(ZANPAKUTOU_TAG);
        player.getPersistentData().m_128473_(INVENTORY_SLOT_TAG);
        player.getPersistentData().m_128473_(SPIRIT_UUID_TAG);
        player.getPersistentData().m_128473_(TRUE_SWORD_FOUND_TAG);
        player.f_36096_.m_38946_();
    }

    /**
     * Matches by item type only, in ascending slot order. It returns -1 for a null item or when no
     * slot matches.
     */
    private static int findItemSlot(ServerPlayer player, @Nullable Item item) {
        if (item == null) {
            return -1;
        }
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(item)) {
                return slot;
            }
        }
        return -1;
    }

    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down leaves a near-zero vector: (0,1,0) becomes (0,0,0), which
        // falls back to +Z instead of being normalised.
        return horizontal.m_82556_() < 0.000001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }

    @Nullable
    private static Item getSealedItem(String id) {
        // Unknown ids give null, which startTrial treats as an unsupported zanpakutou.
        return switch (id) {
            case "zangetsu" -> Bleach_mod.ZANGETSU.get();
            case "hyorinmaru" -> Bleach_mod.HYORINMARU.get();
            case "sode_no_shirayuki" -> Bleach_mod.SODE_NO_SHIRAYUKI.get();
            case "sakanade" -> Bleach_mod.SAKANADE.get();
            case "kyoka_suigetsu" -> Bleach_mod.KYOKA_SUIGETSU.get();
            case "nozarashi" -> Bleach_mod.NOZARASHI.get();
            case "ryujin_jakka" -> Bleach_mod.RYUJIN_JAKKA.get();
            default -> null;
        };
    }

    @Nullable
    private static Item getShikaiItem(String id) {
        return switch (id) {
            case "zangetsu" -> Bleach_mod.ZANGETSU_SHIKAI.get();
            case "hyorinmaru" -> Bleach_mod.HYORINMARU_SHIKAI.get();
            case "sode_no_shirayuki" -> Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get();
            case "sakanade" -> Bleach_mod.SAKANADE_SHIKAI.get();
            case "kyoka_suigetsu" -> Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get();
            case "nozarashi" -> Bleach_mod.NOZARASHI_SHIKAI.get();
            case "ryujin_jakka" -> Bleach_mod.RYUJIN_JAKKA_SHIKAI.get();
            default -> null;
        };
    }

    @Nullable
    private static Item getBankaiItem(String id) {
        return switch (id) {
            case "zangetsu" -> Bleach_mod.TENSA_ZANGETSU.get();
            case "hyorinmaru" -> Bleach_mod.HYORINMARU_BANKAI.get();
            case "sode_no_shirayuki" -> Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get();
            case "sakanade" -> Bleach_mod.SAKASHIMA_YOKOSHIMA.get();
            // Kyoka Suigetsu nao tem Bankai
            case "nozarashi" -> Bleach_mod.NOZARASHI_BANKAI.get();
            case "ryujin_jakka" -> Bleach_mod.RYUJIN_JAKKA_BANKAI.get();
            default -> null;
        };
    }

    /**
     * Unknown ids fall back to the generic name.
     */
    private static String getDisplayName(String id) {
        return switch (id) {
            case "zangetsu" -> "Zangetsu";
            case "hyorinmaru" -> "Hyorinmaru";
            case "sode_no_shirayuki" -> "Sode no Shirayuki";
            case "sakanade" -> "Sakanade";
            case "kyoka_suigetsu" -> "Kyoka Suigetsu";
            case "nozarashi" -> "Nozarashi";
            case "ryujin_jakka" -> "Ryujin Jakka";
            default -> "Zanpakuto";
        };
    }
}
