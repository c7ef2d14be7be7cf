/*
 * Runs a per-player quest, kept in the player's persistent data, that takes a Zangetsu wielder
 * from Tensa Zangetsu to Dangai and then to Mugetsu. Training starts on request. It then counts
 * Getsuga uses, reported through recordTensaGetsuga, and hits dealt while holding Tensa. Once both
 * counters reach their caps, startTrial swaps Tensa for Dangai in the same slot and spawns a
 * spirit, and tickTrial, given that spirit, completes the trial at its end tick or fails it and
 * swaps the item back. Mugetsu needs a Dangai in hand and a "yes" typed in chat inside a short
 * window. Progress and unlock flags are copied by persist into a "PlayerPersisted" snapshot that
 * restore reads at login and onPlayerClone carries across respawn, while Dangai stacks are stashed
 * in persistent data on death and handed back afterward.
 */
package com.landavex.player;

import com.landavex.Bleach_mod;
import com.landavex.entity.BankaiTrialSpiritEntity;
import com.landavex.network.BleachNetwork;
import com.landavex.network.StartZangetsuScenePacket;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class DangaiTrainingHandler {
    /**
     * Minimum skill level checked by canRequestDangaiTraining; the two counter requirements also
     * act as caps, since stored counts are clamped to them on every read.
     */
    public static final int REQUIRED_LEVEL = 60;
    public static final int REQUIRED_GETSUGA_USES = 50;
    public static final int REQUIRED_TENSA_HITS = 50;
    /**
     * At 20 game ticks per second, 1200 ticks is the one minute the trial message speaks of, and
     * the 200-tick Mugetsu window is ten seconds.
     */
    public static final int TRIAL_DURATION_TICKS = 1200;
    public static final int MUGETSU_CONFIRMATION_TICKS = 200;

    /**
     * Keys in the player's persistent data; persist and restore carry only the five progress and
     * unlock keys, not the trial, confirmation or stash keys.
     */
    private static final String TRAINING_STARTED_TAG = "BleachDangaiTrainingStarted";
    private static final String GETSUGA_USES_TAG = "BleachDangaiGetsugaUses";
    private static final String TENSA_HITS_TAG = "BleachDangaiTensaHits";
    private static final String DANGAI_UNLOCKED_TAG = "BleachDangaiUnlocked";
    private static final String MUGETSU_UNLOCKED_TAG = "BleachMugetsuUnlocked";
    /**
     * These four trial keys are written together by startTrial and removed together by
     * clearTrialData.
     */
    private static final String TRIAL_ACTIVE_TAG = "BleachDangaiTrialActive";
    private static final String TRIAL_SPIRIT_TAG = "BleachDangaiTrialSpirit";
    private static final String TRIAL_END_TICK_TAG = "BleachDangaiTrialEndTick";
    private static final String TRIAL_ITEM_SLOT_TAG = "BleachDangaiTrialItemSlot";
    private static final String MUGETSU_CONFIRM_UNTIL_TAG = "BleachMugetsuConfirmUntil";
    /**
     * Name of the sub-compound inside "PlayerPersisted" that holds the progress snapshot.
     */
    private static final String PERSISTED_DATA_TAG = "BleachDangaiTrainingData";
    /**
     * List of saved Dangai stacks, written at death and removed once the stacks are given back.
     */
    private static final String DEATH_PROTECTED_ITEMS_TAG = "BleachDangaiDeathProtectedItems";

    private DangaiTrainingHandler() {}

    /**
     * A missing key reads as false here and as 0 for the counters, so a player who never trained
     * needs no setup.
     */
    public static boolean isTrainingStarted(ServerPlayer player) {
        return player.getPersistentData().m_128471_(TRAINING_STARTED_TAG);
    }

    public static int getGetsugaUses(ServerPlayer player) {
        // A stored 73 reads as 50 and a negative value as 0, so callers always see a count in
        // 0..50.
        return clamp(player.getPersistentData().m_128451_(GETSUGA_USES_TAG), REQUIRED_GETSUGA_USES);
    }

    public static int getTensaHits(ServerPlayer player) {
        return clamp(player.getPersistentData().m_128451_(TENSA_HITS_TAG), REQUIRED_TENSA_HITS);
    }

    public static boolean areQuestsComplete(ServerPlayer player) {
        return getGetsugaUses(player) >= REQUIRED_GETSUGA_USES
                && getTensaHits(player) >= REQUIRED_TENSA_HITS;
    }

    public static boolean isDangaiUnlocked(ServerPlayer player) {
        return player.getPersistentData().m_128471_(DANGAI_UNLOCKED_TAG);
    }

    public static boolean isMugetsuUnlocked(ServerPlayer player) {
        return player.getPersistentData().m_128471_(MUGETSU_UNLOCKED_TAG);
    }

    public static boolean isTrialActive(ServerPlayer player) {
        return player.getPersistentData().m_128471_(TRIAL_ACTIVE_TAG);
    }

    /**
     * Any running trial is cancelled first so its spirit is removed and the slot turned back to
     * Tensa before the conversion below. Counters are then forced to their caps, Dangai is
     * unlocked, and one Tensa becomes Dangai unless a Dangai is already held.
     */
    public static void completeDangaiQuest(ServerPlayer player) {
        cancelActiveTrial(player);
        CompoundTag data = player.getPersistentData();
        data.m_128379_(TRAINING_STARTED_TAG, true);
        data.m_128405_(GETSUGA_USES_TAG, REQUIRED_GETSUGA_USES);
        data.m_128405_(TENSA_HITS_TAG, REQUIRED_TENSA_HITS);
        data.m_128379_(DANGAI_UNLOCKED_TAG, true);
        transformTensaIntoDangai(player);
        persist(player);
        PlayerRaceHandler.syncPlayerState(player);
        ShikaiMeditationHandler.syncScreen(player);
    }

    /**
     * Keys are removed rather than set to false or 0, so every reader falls back to its default,
     * and every Dangai in the inventory turns back into Tensa.
     */
    public static void resetDangaiQuest(ServerPlayer player) {
        cancelActiveTrial(player);
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TRAINING_STARTED_TAG);
        data.m_128473_(GETSUGA_USES_TAG);
        data.m_128473_(TENSA_HITS_TAG);
        data.m_128473_(DANGAI_UNLOCKED_TAG);
        data.m_128473_(MUGETSU_UNLOCKED_TAG);
        data.m_128473_(MUGETSU_CONFIRM_UNTIL_TAG);
        replaceDangaiWithTensa(player);
        persist(player);
        PlayerRaceHandler.syncPlayerState(player);
        ShikaiMeditationHandler.syncScreen(player);
    }

    /**
     * The Dangai completion runs first and persists before the Mugetsu flag exists, so persist
     * runs again here to include that flag.
     */
    public static void completeMugetsuQuest(ServerPlayer player) {
        completeDangaiQuest(player);
        player.getPersistentData().m_128379_(MUGETSU_UNLOCKED_TAG, true);
        player.getPersistentData().m_128473_(MUGETSU_CONFIRM_UNTIL_TAG);
        persist(player);
        ShikaiMeditationHandler.syncScreen(player);
    }

    /**
     * Only the Mugetsu flag and any pending confirmation are cleared; Dangai progress stays.
     */
    public static void resetMugetsuQuest(ServerPlayer player) {
        player.getPersistentData().m_128473_(MUGETSU_UNLOCKED_TAG);
        player.getPersistentData().m_128473_(MUGETSU_CONFIRM_UNTIL_TAG);
        persist(player);
        ShikaiMeditationHandler.syncScreen(player);
    }

    /**
     * Does nothing if the player is not eligible or has already started, so repeated requests send
     * the message only once.
     */
    public static void startTraining(ServerPlayer player) {
        if (!canRequestDangaiTraining(player) || isTrainingStarted(player)) {
            return;
        }
        player.getPersistentData().m_128379_(TRAINING_STARTED_TAG, true);
        persist(player);
        player.m_213846_(zangetsuMessage("Then prove that you can wield all of my power."));
        ShikaiMeditationHandler.syncScreen(player);
    }

    /**
     * Needs the "zangetsu" zanpakutou, Bankai unlocked, skill level of at least 60, and Dangai not
     * yet unlocked.
     */
    public static boolean canRequestDangaiTraining(ServerPlayer player) {
        return "zangetsu".equals(ShikaiMeditationHandler.getZanpakutouId(player))
                && ShikaiMeditationHandler.isBankaiUnlocked(player)
                && PlayerRaceHandler.getSkillLevel(player) >= REQUIRED_LEVEL
                && !isDangaiUnlocked(player);
    }

    /**
     * Counting stops during a trial and after Dangai is unlocked. Going from 49 to 50 stores 50
     * and shows a green 50/50; later calls at 50 return without writing.
     */
    public static void recordTensaGetsuga(ServerPlayer player) {
        if (!isTrainingStarted(player) || isDangaiUnlocked(player) || isTrialActive(player)) {
            return;
        }
        int current = getGetsugaUses(player);
        if (current >= REQUIRED_GETSUGA_USES) {
            return;
        }
        player.getPersistentData().m_128405_(GETSUGA_USES_TAG, current + 1);
        persist(player);
        notifyQuestProgress(player, "Tensa Getsuga Tenshou", current + 1, REQUIRED_GETSUGA_USES);
    }

    /**
     * Returns true only when the spirit was spawned and the trial recorded; the quests must be
     * done, with Dangai still locked and no trial running.
     */
    public static boolean startTrial(ServerPlayer player) {
        if (!areQuestsComplete(player) || isDangaiUnlocked(player) || isTrialActive(player)) {
            return false;
        }

        int slot = findTensaSlot(player);
        if (slot < 0) {
            player.m_5661_(Component.m_237113_("Keep Tensa Zangetsu in your inventory to transform."), false);
            return false;
        }

        ItemStack tensa = player.m_150109_().m_8020_(slot);
        ItemStack dangai = new ItemStack(Bleach_mod.ZANGETSU_DANGAI.get());
        // The Tensa's tag data is copied onto the new Dangai so the stack keeps its data across
        // the swap.
        if (tensa.m_41782_()) {
            dangai.m_41751_(tensa.m_41783_().m_6426_());
        }
        // The swap happens before the spirit exists; if entity creation gives null, the original
        // Tensa stack is put back and nothing is recorded.
        player.m_150109_().m_6836_(slot, dangai);

        BankaiTrialSpiritEntity spirit = Bleach_mod.BANKAI_TRIAL_SPIRIT.get().m_20615_(player.m_9236_());
        if (spirit == null) {
            player.m_150109_().m_6836_(slot, tensa);
            return false;
        }

        // Spawns the spirit seven blocks ahead along the level look direction, at the player's own
        // height.
        Vec3 horizontal = horizontalLook(player);
        Vec3 spawn = player.m_20182_().m_82549_(horizontal.m_82490_(7));
        spirit.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        spirit.configureDangaiTrial(player);
        spirit.m_6593_(Component.m_237113_("Tensa Zangetsu"));
        spirit.m_20340_(true);
        player.m_284548_().m_7967_(spirit);

        // The end tick is the current game time plus 1200, so a trial started at game time 5000
        // ends at 6200. The slot is stored so restoreTensa can undo the swap.
        CompoundTag data = player.getPersistentData();
        data.m_128379_(TRIAL_ACTIVE_TAG, true);
        data.m_128362_(TRIAL_SPIRIT_TAG, spirit.m_20148_());
        data.m_128356_(TRIAL_END_TICK_TAG, player.m_9236_().m_46467_() + TRIAL_DURATION_TICKS);
        data.m_128405_(TRIAL_ITEM_SLOT_TAG, slot);
        player.f_36096_.m_38946_();
        ShikaiMeditationHandler.closeMeditation(player);
        BleachNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new StartZangetsuScenePacket(spirit.m_19879_(), 1)
        );
        player.m_213846_(zangetsuMessage("Hold onto that power for one minute if you really want it."));
        return true;
    }

    /**
     * A spirit that is not the recorded one is discarded. The trial fails if player and spirit are
     * in different levels, and it completes once game time reaches the end tick: at 6200 with an
     * end of 6200 it completes, because the test is >=.
     */
    public static void tickTrial(ServerPlayer player, BankaiTrialSpiritEntity spirit) {
        if (!isOwnedTrial(player, spirit)) {
            spirit.m_146870_();
            return;
        }
        if (player.m_9236_() != spirit.m_9236_()) {
            failTrial(player, spirit, "You abandoned the trial.");
            return;
        }
        if (player.m_9236_().m_46467_() >= player.getPersistentData().m_128454_(TRIAL_END_TICK_TAG)) {
            completeTrial(player, spirit);
        }
    }

    /**
     * A null player or a spirit this player does not own is ignored. Tensa is restored before the
     * trial keys are cleared because restoreTensa reads the stored slot.
     */
    public static void failTrial(@Nullable ServerPlayer player, BankaiTrialSpiritEntity spirit, String reason) {
        if (player == null || !isOwnedTrial(player, spirit)) {
            return;
        }
        restoreTensa(player);
        clearTrialData(player);
        spirit.m_146870_();
        player.m_5661_(Component.m_237113_(reason + " You may try again."), false);
    }

    /**
     * The trial keys are cleared without restoring Tensa, so the player keeps the Dangai. After
     * this, a tickTrial call for this spirit fails the ownership check and discards the spirit.
     */
    private static void completeTrial(ServerPlayer player, BankaiTrialSpiritEntity spirit) {
        if (!isOwnedTrial(player, spirit)) {
            return;
        }
        player.getPersistentData().m_128379_(DANGAI_UNLOCKED_TAG, true);
        clearTrialData(player);
        persist(player);
        PlayerRaceHandler.syncPlayerState(player);

        // The spirit is placed 2.5 blocks ahead, turned 180 degrees to face the player, before its
        // completion setup runs.
        Vec3 position = player.m_20182_().m_82549_(horizontalLook(player).m_82490_(2.5));
        spirit.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        spirit.configureDangaiCompletion(player);
        // A 60-tick effect at amplifier 255 with its display flags off, plus zeroed velocity,
        // holds the player still for the scene.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false, false));
        player.m_20256_(Vec3.f_82478_);

        player.m_213846_(zangetsuMessage("Congratulations."));
        player.m_213846_(Component.m_237113_("Dangai has been unlocked.").m_130940_(ChatFormatting.GOLD));
        player.f_36096_.m_38946_();
    }

    /**
     * Needs Dangai unlocked, Mugetsu still locked and a Dangai in either hand. A request at game
     * time 1000 accepts "yes" through tick 1200.
     */
    public static void requestMugetsuUnlock(ServerPlayer player) {
        if (!isDangaiUnlocked(player) || isMugetsuUnlocked(player) || !isHoldingDangai(player)) {
            return;
        }
        player.getPersistentData().m_128356_(MUGETSU_CONFIRM_UNTIL_TAG, player.m_9236_().m_46467_() + MUGETSU_CONFIRMATION_TICKS);
        ShikaiMeditationHandler.closeMeditation(player);
        player.m_213846_(zangetsuMessage("Will you use this power responsibly? (Type \"yes\" in the chat if you want to)"));
    }

    public static boolean isHoldingDangai(ServerPlayer player) {
        return player.m_21205_().m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())
                || player.m_21206_().m_150930_(Bleach_mod.ZANGETSU_DANGAI.get());
    }

    /**
     * Only hits where the source's attacker and its direct entity are both the player count, so
     * projectiles the player fires are excluded, as are zero-damage hits. A Tensa must be in
     * either hand, and training must be started with Dangai still locked.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || event.getAmount() <= 0.0F
                || !isHoldingTensa(player)
                || !isTrainingStarted(player)
                || isDangaiUnlocked(player)) {
            return;
        }
        int current = getTensaHits(player);
        if (current >= REQUIRED_TENSA_HITS) {
            return;
        }
        player.getPersistentData().m_128405_(TENSA_HITS_TAG, current + 1);
        persist(player);
        notifyQuestProgress(player, "Tensa Zangetsu hits", current + 1, REQUIRED_TENSA_HITS);
    }

    /**
     * A missing window key reads as 0 and is ignored. Past the end tick the reply is ignored too.
     * The reply is trimmed and compared without case, so " YES " is accepted, and the chat event
     * is left uncancelled.
     */
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        long until = player.getPersistentData().m_128454_(MUGETSU_CONFIRM_UNTIL_TAG);
        if (until <= 0L || player.m_9236_().m_46467_() > until) {
            return;
        }
        if (!event.getRawText().trim().equalsIgnoreCase("yes")) {
            return;
        }
        // Removing the window first makes a second "yes" do nothing.
        player.getPersistentData().m_128473_(MUGETSU_CONFIRM_UNTIL_TAG);
        player.getPersistentData().m_128379_(MUGETSU_UNLOCKED_TAG, true);
        persist(player);
        player.m_213846_(zangetsuMessage("Then I entrust the Final Getsuga Tenshou to you."));
        player.m_213846_(Component.m_237113_("Mugetsu has been unlocked.").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Runs once per server tick, in the END phase. Expires an open window once game time passes
     * its end, and removes the key so "You hesitated." is sent only once.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        long until = player.getPersistentData().m_128454_(MUGETSU_CONFIRM_UNTIL_TAG);
        if (until > 0L && player.m_9236_().m_46467_() > until) {
            player.getPersistentData().m_128473_(MUGETSU_CONFIRM_UNTIL_TAG);
            player.m_213846_(zangetsuMessage("You hesitated."));
        }
    }

    /**
     * Highest listener priority. If a trial is running, it is ended first, which turns the trial
     * Dangai back into Tensa, so only a Dangai already earned is stashed below. The else branch
     * covers a spirit that cannot be found in the player's level.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (isTrialActive(player)) {
            Entity entity = getTrialSpirit(player);
            if (entity instanceof BankaiTrialSpiritEntity spirit) {
                failTrial(player, spirit, "You could not hold onto that power.");
            } else {
                restoreTensa(player);
                clearTrialData(player);
            }
        }
        protectDangaiFromDeath(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !event.getEntity().m_32055_().m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
            return;
        }

        // A copy is taken before cancelling, and the copy is put back into the inventory, so a
        // Dangai cannot be dropped.
        ItemStack returned = event.getEntity().m_32055_().m_41777_();
        event.setCanceled(true);
        player.m_150109_().m_36054_(returned);
        player.f_36096_.m_38946_();
    }

    /**
     * The snapshot is restored first, then any stashed Dangai if the player is alive. A pending
     * Mugetsu prompt is dropped, and a trial left from an earlier session is rolled back.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        restore(player);
        // For a player who is not alive, the stash stays in data, and onPlayerClone hands it over
        // when the player respawns after death.
        if (player.m_6084_()) {
            restoreDeathProtectedDangai(player, player.getPersistentData());
        }
        player.getPersistentData().m_128473_(MUGETSU_CONFIRM_UNTIL_TAG);
        // Restore runs before clearing because it needs the stored slot.
        if (isTrialActive(player)) {
            restoreTensa(player);
            clearTrialData(player);
            player.m_5661_(Component.m_237113_("The Dangai trial ended when you left the world."), false);
        }
        PlayerRaceHandler.syncPlayerState(player);
    }

    /**
     * Copies only the five progress values, with counters clamped, so trial state and any pending
     * Mugetsu prompt do not carry over. The stash moves only when the clone follows a death.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData();
        CompoundTag cloned = event.getEntity().getPersistentData();
        cloned.m_128379_(TRAINING_STARTED_TAG, original.m_128471_(TRAINING_STARTED_TAG));
        cloned.m_128405_(GETSUGA_USES_TAG, clamp(original.m_128451_(GETSUGA_USES_TAG), REQUIRED_GETSUGA_USES));
        cloned.m_128405_(TENSA_HITS_TAG, clamp(original.m_128451_(TENSA_HITS_TAG), REQUIRED_TENSA_HITS));
        cloned.m_128379_(DANGAI_UNLOCKED_TAG, original.m_128471_(DANGAI_UNLOCKED_TAG));
        cloned.m_128379_(MUGETSU_UNLOCKED_TAG, original.m_128471_(MUGETSU_UNLOCKED_TAG));
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.isWasDeath()) {
                restoreDeathProtectedDangai(player, original);
            }
            // Rebuilds the snapshot in the new entity's data from the values just copied.
            persist(player);
            PlayerRaceHandler.syncPlayerState(player);
        }
    }

    // Moves every Dangai stack out of the inventory into persistent data so it is not dropped on death.
    private static void protectDangaiFromDeath(ServerPlayer player) {
        ListTag protectedItems = new ListTag();
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
                protectedItems.add(stack.m_41739_(new CompoundTag()));
                player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            }
        }
        // An empty result leaves any existing stash key untouched; a non-empty one replaces it.
        if (!protectedItems.isEmpty()) {
            player.getPersistentData().m_128365_(DEATH_PROTECTED_ITEMS_TAG, protectedItems);
        }
    }

    /**
     * The source is the old entity's data on clone, or the live data on login. The key is removed
     * from both the source and the player so the stacks cannot be returned twice.
     */
    private static void restoreDeathProtectedDangai(ServerPlayer player, CompoundTag source) {
        // 9 = list tag, 10 = compound tag
        if (!source.m_128425_(DEATH_PROTECTED_ITEMS_TAG, 9)) {
            return;
        }
        ListTag protectedItems = source.m_128437_(DEATH_PROTECTED_ITEMS_TAG, 10);
        for (int index = 0; index < protectedItems.size(); index++) {
            // Any entry that does not decode to a Dangai is skipped.
            ItemStack stack = ItemStack.m_41712_(protectedItems.m_128728_(index));
            if (stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
                player.m_150109_().m_36054_(stack);
            }
        }
        source.m_128473_(DEATH_PROTECTED_ITEMS_TAG);
        player.getPersistentData().m_128473_(DEATH_PROTECTED_ITEMS_TAG);
        player.f_36096_.m_38946_();
    }

    private static boolean isHoldingTensa(ServerPlayer player) {
        return player.m_21205_().m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                || player.m_21206_().m_150930_(Bleach_mod.TENSA_ZANGETSU.get());
    }

    /**
     * The true argument shows the progress as the overlay message instead of chat, green at 50/50
     * and aqua below. The meditation screen is refreshed only while the "BleachMeditating" flag is
     * set.
     */
    private static void notifyQuestProgress(ServerPlayer player, String quest, int progress, int required) {
        player.m_5661_(
                Component.m_237113_(quest + " (" + progress + "/" + required + ")")
                        .m_130940_(progress >= required ? ChatFormatting.GREEN : ChatFormatting.AQUA),
                true
        );
        if (player.getPersistentData().m_128471_("BleachMeditating")) {
            ShikaiMeditationHandler.syncScreen(player);
        }
    }

    /**
     * Returns the lowest inventory slot holding Tensa, or -1 if there is none.
     */
    private static int findTensaSlot(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(Bleach_mod.TENSA_ZANGETSU.get())) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Skips the conversion if a Dangai is already held, so completing twice never makes a second
     * one. Only the first Tensa found is converted.
     */
    private static void transformTensaIntoDangai(ServerPlayer player) {
        if (findDangaiSlot(player) >= 0) {
            return;
        }
        int slot = findTensaSlot(player);
        if (slot < 0) {
            return;
        }
        ItemStack tensa = player.m_150109_().m_8020_(slot);
        ItemStack dangai = new ItemStack(Bleach_mod.ZANGETSU_DANGAI.get());
        if (tensa.m_41782_()) {
            dangai.m_41751_(tensa.m_41783_().m_6426_());
        }
        player.m_150109_().m_6836_(slot, dangai);
        player.f_36096_.m_38946_();
    }

    /**
     * Returns the recorded slot to Tensa if it still holds a Dangai, otherwise the first slot that
     * holds a Dangai. Slots outside the inventory are ignored.
     */
    private static void restoreTensa(ServerPlayer player) {
        int slot = player.getPersistentData().m_128451_(TRIAL_ITEM_SLOT_TAG);
        // A missing slot key reads as 0, so without a recorded slot, slot 0 is checked and the
        // search below is the fallback.
        if (slot < 0 || slot >= player.m_150109_().m_6643_()) {
            return;
        }
        ItemStack current = player.m_150109_().m_8020_(slot);
        if (!current.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
            slot = findDangaiSlot(player);
            if (slot < 0) {
                return;
            }
            current = player.m_150109_().m_8020_(slot);
        }
        ItemStack tensa = new ItemStack(Bleach_mod.TENSA_ZANGETSU.get());
        if (current.m_41782_()) {
            tensa.m_41751_(current.m_41783_().m_6426_());
        }
        player.m_150109_().m_6836_(slot, tensa);
        player.f_36096_.m_38946_();
    }

    /**
     * Returns the lowest slot holding Dangai, or -1.
     */
    private static int findDangaiSlot(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * The spirit is discarded only if it can be found in the player's current level. Tensa is
     * restored before the keys are cleared, in the same order as failTrial.
     */
    private static void cancelActiveTrial(ServerPlayer player) {
        if (!isTrialActive(player)) {
            return;
        }
        Entity spirit = getTrialSpirit(player);
        if (spirit != null) {
            spirit.m_146870_();
        }
        restoreTensa(player);
        clearTrialData(player);
    }

    /**
     * Converts every Dangai slot, unlike restoreTensa, which converts only one.
     */
    private static void replaceDangaiWithTensa(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack current = player.m_150109_().m_8020_(slot);
            if (!current.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
                continue;
            }
            ItemStack tensa = new ItemStack(Bleach_mod.TENSA_ZANGETSU.get());
            if (current.m_41782_()) {
                tensa.m_41751_(current.m_41783_().m_6426_());
            }
            player.m_150109_().m_6836_(slot, tensa);
        }
        player.f_36096_.m_38946_();
    }

    /**
     * The spirit must match the stored UUID while the active flag is set; a stored UUID alone does
     * not count.
     */
    private static boolean isOwnedTrial(ServerPlayer player, BankaiTrialSpiritEntity spirit) {
        return isTrialActive(player)
                && player.getPersistentData().m_128403_(TRIAL_SPIRIT_TAG)
                && spirit.m_20148_().equals(player.getPersistentData().m_128342_(TRIAL_SPIRIT_TAG));
    }

    @Nullable
    private static Entity getTrialSpirit(ServerPlayer player) {
        return player.getPersistentData().m_128403_(TRIAL_SPIRIT_TAG)
                ? player.m_284548_().m_8791_(player.getPersistentData().m_128342_(TRIAL_SPIRIT_TAG))
                : null;
    }

    private static void clearTrialData(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TRIAL_ACTIVE_TAG);
        data.m_128473_(TRIAL_SPIRIT_TAG);
        data.m_128473_(TRIAL_END_TICK_TAG);
        data.m_128473_(TRIAL_ITEM_SLOT_TAG);
    }

    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // A squared length below 1e-6, as when looking straight up or down, falls back to (0, 0,
        // 1). Otherwise a look of (0.6, -0.8, 0) becomes (0.6, 0, 0) and normalises to (1, 0, 0).
        return horizontal.m_82556_() < 0.000001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }

    private static Component zangetsuMessage(String text) {
        return Component.m_237113_("<Tensa Zangetsu> ")
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.WHITE));
    }

    /**
     * clamp(-3, 50) gives 0 and clamp(70, 50) gives 50.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * The "PlayerPersisted" compound is fetched, given a fresh progress entry, and put back, so
     * other entries in it are kept, and a compound created because the key was missing is
     * attached.
     */
    private static void persist(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        CompoundTag training = new CompoundTag();
        training.m_128379_(TRAINING_STARTED_TAG, isTrainingStarted(player));
        training.m_128405_(GETSUGA_USES_TAG, getGetsugaUses(player));
        training.m_128405_(TENSA_HITS_TAG, getTensaHits(player));
        training.m_128379_(DANGAI_UNLOCKED_TAG, isDangaiUnlocked(player));
        training.m_128379_(MUGETSU_UNLOCKED_TAG, isMugetsuUnlocked(player));
        persisted.m_128365_(PERSISTED_DATA_TAG, training);
        data.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Without a snapshot the live values stay as they are; the snapshot's counters are clamped
     * again when copied back.
     */
    private static void restore(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        if (!persisted.m_128441_(PERSISTED_DATA_TAG)) {
            return;
        }
        CompoundTag training = persisted.m_128469_(PERSISTED_DATA_TAG);
        CompoundTag data = player.getPersistentData();
        data.m_128379_(TRAINING_STARTED_TAG, training.m_128471_(TRAINING_STARTED_TAG));
        data.m_128405_(GETSUGA_USES_TAG, clamp(training.m_128451_(GETSUGA_USES_TAG), REQUIRED_GETSUGA_USES));
        data.m_128405_(TENSA_HITS_TAG, clamp(training.m_128451_(TENSA_HITS_TAG), REQUIRED_TENSA_HITS));
        data.m_128379_(DANGAI_UNLOCKED_TAG, training.m_128471_(DANGAI_UNLOCKED_TAG));
        data.m_128379_(MUGETSU_UNLOCKED_TAG, training.m_128471_(MUGETSU_UNLOCKED_TAG));
    }
}
