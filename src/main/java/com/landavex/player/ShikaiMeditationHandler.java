/*
 * Keeps each player's Zanpakuto meditation state (Shikai steps, Bankai steps, unlock flags, bound
 * Zanpakuto id, talk cooldown, meditating flag) in the player's persistent NBT compound, and
 * drives the meditation screen from it. openMeditation binds a Zanpakuto and sets the meditating
 * flag; interact then advances Shikai steps on a cooldown, reveals the name with a spirit scene,
 * and hands off to Bankai or Dangai progression. Every progress change calls persist to mirror the
 * lasting keys into a nested snapshot. restore reads that snapshot back on login, and the clone
 * event copies the live keys. Most changes end with syncScreen, which sends the full state to that
 * player's client.
 */
package com.landavex.player;

import com.landavex.Bleach_mod;
import com.landavex.entity.KyokaPlayerCloneEntity;
import com.landavex.entity.NozarashiSpiritEntity;
import com.landavex.entity.ZangetsuSpiritEntity;
import com.landavex.network.BleachNetwork;
import com.landavex.network.StartZangetsuScenePacket;
import com.landavex.network.SyncMeditationScreenPacket;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class ShikaiMeditationHandler {
    /**
     * Minimum skill level from PlayerRaceHandler needed before openMeditation lets the player
     * start.
     */
    public static final int REQUIRED_LEVEL = 15;
    /**
     * Shikai progress is stored in half-level steps, so 10 steps is the top of the five displayed
     * levels; every read and write goes through clampProgress to stay in 0..10.
     */
    public static final int MAX_PROGRESS_STEPS = 10;
    public static final int BANKAI_REQUIRED_LEVEL = 35;
    public static final int MAX_BANKAI_LEVEL = 15;
    /**
     * Bankai uses the same two-steps-per-level scheme: 15 levels times 2 gives 30 steps.
     */
    public static final int MAX_BANKAI_PROGRESS_STEPS = MAX_BANKAI_LEVEL * 2;
    /**
     * Ticks that must pass after a progress-granting talk before the next talk counts; it is
     * stored as an absolute game time under NEXT_TALK_TIME_TAG.
     */
    public static final int TALK_COOLDOWN_TICKS = 200;

    private static final String PROGRESS_TAG = "BleachShikaiMeditationProgress";
    private static final String ZANPAKUTOU_TAG = "BleachShikaiMeditationZanpakutou";
    private static final String UNLOCKED_TAG = "BleachShikaiUnlocked";
    /**
     * Set only while the screen is open; persist never writes it into the snapshot, and login and
     * clone both drop it.
     */
    private static final String MEDITATING_TAG = "BleachMeditating";
    /**
     * Name of the snapshot compound nested inside the "PlayerPersisted" compound; restore reads
     * only from this snapshot.
     */
    private static final String PERSISTED_DATA_TAG = "BleachShikaiMeditationData";
    /**
     * Absolute game time before which interact grants no progress; a missing key reads as 0, so a
     * fresh player can talk at once.
     */
    private static final String NEXT_TALK_TIME_TAG = "BleachShikaiNextTalkTime";
    private static final String BANKAI_PROGRESS_TAG = "BleachBankaiMeditationProgress";
    private static final String BANKAI_UNLOCKED_TAG = "BleachBankaiUnlocked";

    /**
     * One line is picked at random on each Shikai talk that grants a step; the text has no effect
     * on progress.
     */
    private static final List<String> HE_LINES = List.of(
            "You are getting stronger...",
            "Your spirit is beginning to hear me...",
            "Look deeper within yourself...",
            "Do not let your resolve waver...",
            "Our power is becoming one...",
            "Soon, you will be able to hear my name...");

    /**
     * Bankai talks pick from these at random in interactBankaiProgression.
     */
    private static final List<String> BANKAI_LINES = List.of(
            "Do you think you deserve more power?",
            "Do you really want more power?",
            "What will you sacrifice for greater power?",
            "Power without resolve will destroy you.",
            "Show me that your will is stronger than your fear.",
            "You have learned my name, but not the weight of my power.",
            "If I give you more power, will you be able to control it?",
            "The next step cannot be taken with words alone.",
            "Prove that you can stand against your own power.",
            "Do not ask for power unless you are ready to master it.");

    private ShikaiMeditationHandler() {
    }

    /**
     * The checks run in order: no active Bankai or Dangai trial, then skill level, then race, then
     * a Zanpakuto. The first that fails sends its message and returns before any state changes.
     */
    public static void openMeditation(ServerPlayer player) {
        if (BankaiTrialHandler.isTrialActive(player) || DangaiTrainingHandler.isTrialActive(player)) {
            player.m_5661_(Component.m_237113_("You cannot meditate during a Zanpakuto trial."), false);
            return;
        }
        if (PlayerRaceHandler.getSkillLevel(player) < REQUIRED_LEVEL) {
            player.m_5661_(Component.m_237110_("message.bleach_mod.meditate.level_required", new Object[] {REQUIRED_LEVEL}),
                    false);
            return;
        }
        if (!PlayerRaceHandler.canUseZanpakutouAbilities(player)) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.meditate.race_required"), false);
            return;
        }

        // The first Zanpakuto found is bound to the player for good; later calls reuse the stored
        // id even if that item has been dropped.
        String zanpakutou = getZanpakutouId(player);
        if (zanpakutou.isBlank()) {
            zanpakutou = findZanpakutouId(player);
            if (zanpakutou.isBlank()) {
                player.m_5661_(Component.m_237115_("message.bleach_mod.meditate.zanpakutou_required"), false);
                return;
            }
            player.getPersistentData().m_128359_(ZANPAKUTOU_TAG, zanpakutou);
            persist(player);
        }

        // The meditating flag gates interact and decides whether later progress changes push a
        // screen sync.
        player.getPersistentData().m_128379_(MEDITATING_TAG, true);
        // Applies the effect with duration -1, amplifier 255 and its three display flags off;
        // closeMeditation and login remove it again.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, -1, 255, false, false, false));
        syncScreen(player);
    }

    /**
     * Calling this when not meditating does nothing, so it leaves the effect alone if the flag is
     * already gone.
     */
    public static void closeMeditation(ServerPlayer player) {
        if (!player.getPersistentData().m_128471_(MEDITATING_TAG)) {
            return;
        }
        player.getPersistentData().m_128473_(MEDITATING_TAG);
        player.m_21195_(MobEffects.f_19597_);
    }

    /**
     * Clears both progress tracks and both unlock flags but keeps the bound Zanpakuto id; removing
     * the talk time lets the next talk count at once.
     */
    public static void resetProgress(ServerPlayer player) {
        var data = player.getPersistentData();
        data.m_128405_(PROGRESS_TAG, 0);
        data.m_128379_(UNLOCKED_TAG, false);
        data.m_128405_(BANKAI_PROGRESS_TAG, 0);
        data.m_128379_(BANKAI_UNLOCKED_TAG, false);
        data.m_128473_(NEXT_TALK_TIME_TAG);
        persist(player);
        if (data.m_128471_(MEDITATING_TAG)) {
            syncScreen(player);
        }
    }

    /**
     * Each level adds two steps and the sum is clamped, so progress 3 plus 2 levels gives 7, while
     * 9 plus 3 levels gives 15, stored as 10.
     */
    public static void addProgressLevels(ServerPlayer player, int levels) {
        if (levels <= 0) {
            return;
        }
        player.getPersistentData().m_128405_(PROGRESS_TAG, clampProgress(getProgress(player) + levels * 2));
        // Removing the cooldown means the next talk after an admin grant counts at once.
        player.getPersistentData().m_128473_(NEXT_TALK_TIME_TAG);
        persist(player);
        if (player.getPersistentData().m_128471_(MEDITATING_TAG)) {
            syncScreen(player);
        }
    }

    /**
     * Maps steps to a 1-based level: 0 or 1 steps give level 1, 3 gives 2, 9 gives 5, and 10 is
     * capped at 5 instead of becoming 6.
     */
    public static int getMeditationLevel(ServerPlayer player) {
        int progress = getProgress(player);
        if (progress >= MAX_PROGRESS_STEPS) {
            return 5;
        }
        return progress / 2 + 1;
    }

    /**
     * Returns 50 when halfway through a level (odd steps), 0 at its start, and 100 only at the
     * 10-step cap.
     */
    public static int getMeditationLevelProgress(ServerPlayer player) {
        int progress = getProgress(player);
        if (progress >= MAX_PROGRESS_STEPS) {
            return 100;
        }
        return (progress % 2) * 50;
    }

    /**
     * Like resetProgress but leaves Shikai progress and the Shikai unlock as they are.
     */
    public static void resetBankaiProgress(ServerPlayer player) {
        player.getPersistentData().m_128405_(BANKAI_PROGRESS_TAG, 0);
        player.getPersistentData().m_128379_(BANKAI_UNLOCKED_TAG, false);
        player.getPersistentData().m_128473_(NEXT_TALK_TIME_TAG);
        persist(player);
        if (player.getPersistentData().m_128471_(MEDITATING_TAG)) {
            syncScreen(player);
        }
    }

    /**
     * Same two-steps-per-level rule as addProgressLevels, clamped to 0..30 instead.
     */
    public static void addBankaiProgressLevels(ServerPlayer player, int levels) {
        if (levels <= 0) {
            return;
        }
        player.getPersistentData().m_128405_(BANKAI_PROGRESS_TAG,
                clampBankaiProgress(getBankaiProgress(player) + levels * 2));
        player.getPersistentData().m_128473_(NEXT_TALK_TIME_TAG);
        persist(player);
        if (player.getPersistentData().m_128471_(MEDITATING_TAG)) {
            syncScreen(player);
        }
    }

    /**
     * Jumps straight to 30 steps, so the next Bankai interact tries to start the trial instead of
     * talking.
     */
    public static void completeBankaiProgress(ServerPlayer player) {
        player.getPersistentData().m_128405_(BANKAI_PROGRESS_TAG, MAX_BANKAI_PROGRESS_STEPS);
        player.getPersistentData().m_128473_(NEXT_TALK_TIME_TAG);
        persist(player);
        if (player.getPersistentData().m_128471_(MEDITATING_TAG)) {
            syncScreen(player);
        }
    }

    /**
     * 0 steps gives level 1 and 29 gives 15; at 30 steps the cap returns 15 instead of 16.
     */
    public static int getBankaiMeditationLevel(ServerPlayer player) {
        int progress = getBankaiProgress(player);
        if (progress >= MAX_BANKAI_PROGRESS_STEPS) {
            return MAX_BANKAI_LEVEL;
        }
        return progress / 2 + 1;
    }

    public static int getBankaiMeditationLevelProgress(ServerPlayer player) {
        int progress = getBankaiProgress(player);
        if (progress >= MAX_BANKAI_PROGRESS_STEPS) {
            return 100;
        }
        return (progress % 2) * 50;
    }

    /**
     * Once the name is unlocked, the Dangai path is tried first and the Bankai path only when
     * Dangai does not claim the call. Before unlocking, a full 10 steps reveals the name;
     * otherwise one talk adds one step.
     */
    public static void interact(ServerPlayer player) {
        if (!player.getPersistentData().m_128471_(MEDITATING_TAG)) {
            return;
        }

        int progress = getProgress(player);
        boolean unlocked = isUnlocked(player);
        if (unlocked) {
            if (interactDangaiProgression(player)) {
                return;
            }
            interactBankaiProgression(player);
            return;
        }
        if (progress >= MAX_PROGRESS_STEPS) {
            revealName(player);
            return;
        }

        // While the cooldown runs, the call only resyncs the screen so the client can show the
        // remaining time.
        long gameTime = player.m_9236_().m_46467_();
        long nextTalkTime = player.getPersistentData().m_128454_(NEXT_TALK_TIME_TAG);
        if (gameTime < nextTalkTime) {
            syncScreen(player);
            return;
        }

        String line = HE_LINES.get(player.m_217043_().m_188503_(HE_LINES.size()));
        player.m_213846_(speakerMessage("He", line, ChatFormatting.GRAY));
        // No clamp is needed here because this branch is reached only with progress below 10, so
        // the result is at most 10.
        player.getPersistentData().m_128405_(PROGRESS_TAG, progress + 1);
        player.getPersistentData().m_128356_(NEXT_TALK_TIME_TAG, gameTime + TALK_COOLDOWN_TICKS);
        persist(player);
        syncScreen(player);
    }

    /**
     * The stack must map to the same id as the player's bound Zanpakuto; an unbound player has a
     * blank id, and only non-Zanpakuto stacks also map to blank.
     */
    public static boolean canAwakenShikai(ServerPlayer player, ItemStack stack) {
        return isUnlocked(player)
                && !BankaiTrialHandler.isTrialActive(player)
                && getZanpakutouId(player).equals(getZanpakutouId(stack));
    }

    /**
     * Same rule as canAwakenShikai but gated on the Bankai unlock.
     */
    public static boolean canAwakenBankai(ServerPlayer player, ItemStack stack) {
        return isBankaiUnlocked(player)
                && !BankaiTrialHandler.isTrialActive(player)
                && getZanpakutouId(player).equals(getZanpakutouId(stack));
    }

    /**
     * Claims the call only for a bound "zangetsu" with Bankai unlocked and skill level 60 or more;
     * once that holds, every branch returns true. The steps run in order: unlock Mugetsu while
     * holding Dangai, start training, start the trial once quests are done, or else just resync.
     */
    private static boolean interactDangaiProgression(ServerPlayer player) {
        if ("zangetsu".equals(getZanpakutouId(player)) && isBankaiUnlocked(player) && PlayerRaceHandler.getSkillLevel(player) >= 60) {
            if (DangaiTrainingHandler.isDangaiUnlocked(player)) {
                if (DangaiTrainingHandler.isHoldingDangai(player) && !DangaiTrainingHandler.isMugetsuUnlocked(player)) {
                    DangaiTrainingHandler.requestMugetsuUnlock(player);
                } else {
                    syncScreen(player);
                }
                return true;
            }
            if (!DangaiTrainingHandler.isTrainingStarted(player)) {
                DangaiTrainingHandler.startTraining(player);
                return true;
            }
            if (DangaiTrainingHandler.areQuestsComplete(player)) {
                if (!DangaiTrainingHandler.startTrial(player)) {
                    syncScreen(player);
                }
                return true;
            }
            syncScreen(player);
            return true;
        }
        return false;
    }

    /**
     * Sets the flag and snapshots it, but does not resync the screen.
     */
    public static void unlockBankai(ServerPlayer player) {
        player.getPersistentData().m_128379_(BANKAI_UNLOCKED_TAG, true);
        persist(player);
    }

    public static boolean isBankaiUnlocked(ServerPlayer player) {
        return player.getPersistentData().m_128471_(BANKAI_UNLOCKED_TAG);
    }

    /**
     * Matches only the base and second sealed item forms; Shikai and Bankai forms return false
     * here, unlike getZanpakutouId.
     */
    public static boolean isSealedZanpakutou(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get())
                || stack.m_150930_(Bleach_mod.SAKANADE.get())
                || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get());
    }

    /**
     * Restores the snapshot first, then clears meditation, because a player cannot still be in the
     * screen after logging in.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            restore(player);
            player.getPersistentData().m_128473_(MEDITATING_TAG);
            player.m_21195_(MobEffects.f_19597_);
        }
    }

    /**
     * Copies each lasting key from the old player with clamping; the meditating flag and talk time
     * are dropped so the new player starts out of meditation with no cooldown.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData();
        CompoundTag cloned = event.getEntity().getPersistentData();
        cloned.m_128405_(PROGRESS_TAG, clampProgress(original.m_128451_(PROGRESS_TAG)));
        cloned.m_128359_(ZANPAKUTOU_TAG, original.m_128461_(ZANPAKUTOU_TAG));
        cloned.m_128379_(UNLOCKED_TAG, original.m_128471_(UNLOCKED_TAG));
        cloned.m_128405_(BANKAI_PROGRESS_TAG, clampBankaiProgress(original.m_128451_(BANKAI_PROGRESS_TAG)));
        cloned.m_128379_(BANKAI_UNLOCKED_TAG, original.m_128471_(BANKAI_UNLOCKED_TAG));
        cloned.m_128473_(MEDITATING_TAG);
        cloned.m_128473_(NEXT_TALK_TIME_TAG);
        // The snapshot is refreshed only for server players.
        if (event.getEntity() instanceof ServerPlayer player) {
            persist(player);
        }
    }

    /**
     * Sets the unlock flag only once, but the name line is sent on every call; the spirit scene
     * plays only on the first reveal.
     */
    private static void revealName(ServerPlayer player) {
        String zanpakutou = getZanpakutouId(player);
        // With no bound id the name would show as "Unknown", so the reveal is skipped.
        if (zanpakutou.isBlank()) {
            return;
        }
        boolean firstReveal = !isUnlocked(player);
        if (firstReveal) {
            player.getPersistentData().m_128379_(UNLOCKED_TAG, true);
            persist(player);
        }
        String name = getDisplayName(zanpakutou);
        player.m_213846_(speakerMessage(name, "My name is " + name + ".", ChatFormatting.AQUA));
        syncScreen(player);
        if (!firstReveal) {
            return;
        }
        // These two ids use the player-shaped spirit and the listed five use their own spirit
        // entities. Any other id unlocks without a scene.
        if ("kyoka_suigetsu".equals(zanpakutou) || "sode_no_shirayuki".equals(zanpakutou)) {
            spawnPlayerSpiritScene(player, name, zanpakutou);
        } else if ("zangetsu".equals(zanpakutou) || "hyorinmaru".equals(zanpakutou)
                || "sakanade".equals(zanpakutou) || "nozarashi".equals(zanpakutou)
                || "ryujin_jakka".equals(zanpakutou)) {
            spawnSpiritScene(player, zanpakutou);
        }
    }

    /**
     * Runs when Dangai does not claim the call. It resyncs when already unlocked or in a trial,
     * then checks level 35, then handles the refusal case, then starts the trial at 30 steps, and
     * otherwise talks on cooldown.
     */
    private static void interactBankaiProgression(ServerPlayer player) {
        if (isBankaiUnlocked(player) || BankaiTrialHandler.isTrialActive(player)) {
            syncScreen(player);
            return;
        }
        if (PlayerRaceHandler.getSkillLevel(player) < BANKAI_REQUIRED_LEVEL) {
            player.m_5661_(Component.m_237113_("You must reach level 35 first."), false);
            syncScreen(player);
            return;
        }
        // This Zanpakuto always refuses, so its Bankai progress never moves through talking.
        if ("kyoka_suigetsu".equals(getZanpakutouId(player))) {
            player.m_213846_(speakerMessage("Kyoka Suigetsu",
                    "You will never be worthy of this power, nor will you be able to control it.",
                    ChatFormatting.LIGHT_PURPLE));
            syncScreen(player);
            return;
        }

        int progress = getBankaiProgress(player);
        // At full steps the trial must start first; if BankaiTrialHandler refuses, the player
        // stays in meditation with a hint and no state changes.
        if (progress >= MAX_BANKAI_PROGRESS_STEPS) {
            if (!BankaiTrialHandler.startTrial(player, getZanpakutouId(player))) {
                player.m_5661_(Component.m_237113_(
                        "Keep your released Shikai in your inventory to begin the trial."), false);
                syncScreen(player);
                return;
            }
            // Meditation ends only after the trial has started, which removes the effect and the
            // meditating flag.
            closeMeditation(player);
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        long nextTalkTime = player.getPersistentData().m_128454_(NEXT_TALK_TIME_TAG);
        if (gameTime < nextTalkTime) {
            syncScreen(player);
            return;
        }

        String name = getDisplayName(getZanpakutouId(player));
        String line = BANKAI_LINES.get(player.m_217043_().m_188503_(BANKAI_LINES.size()));
        player.m_213846_(speakerMessage(name, line, ChatFormatting.GOLD));
        // Adds one step per talk, up to 30, with the same 200-tick cooldown as the Shikai talks.
        player.getPersistentData().m_128405_(BANKAI_PROGRESS_TAG, clampBankaiProgress(progress + 1));
        player.getPersistentData().m_128356_(NEXT_TALK_TIME_TAG, gameTime + TALK_COOLDOWN_TICKS);
        persist(player);
        syncScreen(player);
    }

    /**
     * Creates the player-shaped spirit, places it three blocks ahead, ties it to this player's id
     * and name, turns it to face the player's eyes, then adds it to the world.
     */
    private static void spawnPlayerSpiritScene(ServerPlayer player, String spiritName, String spiritType) {
        KyokaPlayerCloneEntity spirit = Bleach_mod.KYOKA_PLAYER_CLONE.get().m_20615_(player.m_9236_());
        // The entity factory may return null, so the scene is skipped and the player is never
        // told.
        if (spirit == null) {
            return;
        }
        Vec3 spawnPosition = getSpiritSpawnPosition(player);
        spirit.m_6034_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_);
        spirit.setOwner(player.m_20148_(), player.m_36316_().getName());
        spirit.setSpiritType(spiritType);
        spirit.m_6593_(Component.m_237113_(spiritName));
        spirit.m_20340_(true);
        spirit.setSpiritScene(true);
        spirit.m_20242_(true);
        spirit.m_20331_(true);
        spirit.m_20225_(true);
        spirit.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        player.m_9236_().m_7967_(spirit);
        // Sends the scene packet only to this player, with the new entity's network id and the
        // value 60.
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StartZangetsuScenePacket(spirit.m_19879_(), 60));
    }

    /**
     * Any id without its own case, including "zangetsu", gets the Zangetsu spirit; every case is
     * typed as ZangetsuSpiritEntity.
     */
    private static void spawnSpiritScene(ServerPlayer player, String zanpakutou) {
        ZangetsuSpiritEntity spirit = switch (zanpakutou) {
            case "hyorinmaru" -> Bleach_mod.HYORINMARU_SPIRIT.get().m_20615_(player.m_9236_());
            case "sakanade" -> Bleach_mod.SAKANADE_SPIRIT.get().m_20615_(player.m_9236_());
            case "nozarashi" -> Bleach_mod.NOZARASHI_SPIRIT.get().m_20615_(player.m_9236_());
            case "ryujin_jakka" -> Bleach_mod.RYUJIN_JAKKA_SPIRIT.get().m_20615_(player.m_9236_());
            default -> Bleach_mod.ZANGETSU_SPIRIT.get().m_20615_(player.m_9236_());
        };
        if (spirit == null) {
            return;
        }
        Vec3 spawnPosition = getSpiritSpawnPosition(player);
        spirit.m_6034_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_);
        // The custom name is set only for Nozarashi and Ryujin Jakka, by id or entity type; other
        // spirits keep their default naming.
        if (spirit instanceof NozarashiSpiritEntity || "ryujin_jakka".equals(zanpakutou)) {
            spirit.m_6593_(Component.m_237113_(getDisplayName(zanpakutou)));
            spirit.m_20340_(true);
        }
        // Records the viewer's id on the spirit, the same way the player-shaped spirit records its
        // owner.
        spirit.setViewer(player.m_20148_());
        spirit.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        player.m_9236_().m_7967_(spirit);
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StartZangetsuScenePacket(spirit.m_19879_(), 60));
    }

    /**
     * Drops the vertical part of the look vector, normalizes it and scales it by 3 from the
     * player's position. Looking (0.6, -0.8, 0) gives (1, 0, 0), so 3 blocks along +X; looking
     * straight up or down falls back to +Z.
     */
    private static Vec3 getSpiritSpawnPosition(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontalLook.m_82556_() < 1.0E-6) {
            horizontalLook = new Vec3(0.0, 0.0, 1.0);
        } else {
            horizontalLook = horizontalLook.m_82541_();
        }
        return player.m_20182_().m_82549_(horizontalLook.m_82490_(3.0));
    }

    /**
     * Builds "<speaker> " in the given color, with the line appended in white.
     */
    private static Component speakerMessage(String speaker, String line, ChatFormatting color) {
        return Component.m_237113_("<" + speaker + "> ")
                .m_130940_(color)
                .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE));
    }

    /**
     * Sends the whole state each time, not just the changed parts. Remaining cooldown is clamped
     * at 0 when the stored time has passed or is missing, and capped to int range before sending.
     */
    public static void syncScreen(ServerPlayer player) {
        long remaining = Math.max(0L,
                player.getPersistentData().m_128454_(NEXT_TALK_TIME_TAG) - player.m_9236_().m_46467_());
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncMeditationScreenPacket(getProgress(player), (int) Math.min(Integer.MAX_VALUE, remaining),
                        getDisplayName(getZanpakutouId(player)),
                        isUnlocked(player),
                        getBankaiProgress(player),
                        isBankaiUnlocked(player),
                        PlayerRaceHandler.getSkillLevel(player),
                        BankaiTrialHandler.isTrialActive(player),
                        DangaiTrainingHandler.isTrainingStarted(player),
                        DangaiTrainingHandler.getGetsugaUses(player),
                        DangaiTrainingHandler.getTensaHits(player),
                        DangaiTrainingHandler.isDangaiUnlocked(player),
                        DangaiTrainingHandler.isMugetsuUnlocked(player),
                        DangaiTrainingHandler.isHoldingDangai(player)));
    }

    /**
     * Clamped on read, so an out-of-range stored value never reaches level math or the client.
     */
    private static int getProgress(ServerPlayer player) {
        return clampProgress(player.getPersistentData().m_128451_(PROGRESS_TAG));
    }

    private static boolean isUnlocked(ServerPlayer player) {
        return player.getPersistentData().m_128471_(UNLOCKED_TAG);
    }

    private static int getBankaiProgress(ServerPlayer player) {
        return clampBankaiProgress(player.getPersistentData().m_128451_(BANKAI_PROGRESS_TAG));
    }

    /**
     * Returns the stored id, or blank when none is bound.
     */
    public static String getZanpakutouId(ServerPlayer player) {
        return player.getPersistentData().m_128461_(ZANPAKUTOU_TAG);
    }

    /**
     * Searches the main hand, then the off hand, then the inventory slots in index order, and
     * returns the first match.
     */
    private static String findZanpakutouId(ServerPlayer player) {
        String mainHand = getZanpakutouId(player.m_21205_());
        if (!mainHand.isBlank()) {
            return mainHand;
        }
        String offHand = getZanpakutouId(player.m_21206_());
        if (!offHand.isBlank()) {
            return offHand;
        }
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            String id = getZanpakutouId(player.m_150109_().m_8020_(slot));
            if (!id.isBlank()) {
                return id;
            }
        }
        return "";
    }

    /**
     * Maps each sealed, released or Bankai item form to one shared id, so progress is tied to the
     * Zanpakuto and not to its form.
     */
    private static String getZanpakutouId(ItemStack stack) {
        if (stack.m_150930_(Bleach_mod.ZANGETSU.get()) || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
            return "zangetsu";
        }
        if (stack.m_150930_(Bleach_mod.HYORINMARU.get()) || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())) {
            return "hyorinmaru";
        }
        if (stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())) {
            return "sode_no_shirayuki";
        }
        if (stack.m_150930_(Bleach_mod.SAKANADE.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            return "sakanade";
        }
        if (stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())
                || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
            return "kyoka_suigetsu";
        }
        if (stack.m_150930_(Bleach_mod.NOZARASHI.get()) || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
            return "nozarashi";
        }
        if (stack.m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            return "ryujin_jakka";
        }
        return "";
    }

    /**
     * The fallback "Unknown" also covers a blank id, which syncScreen can send before binding.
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
            default -> "Unknown";
        };
    }

    private static int clampProgress(int progress) {
        return Math.max(0, Math.min(MAX_PROGRESS_STEPS, progress));
    }

    /**
     * Keeps Bankai steps in 0..30, so a bad stored value cannot exceed the trial threshold.
     */
    private static int clampBankaiProgress(int progress) {
        return Math.max(0, Math.min(MAX_BANKAI_PROGRESS_STEPS, progress));
    }

    /**
     * Rebuilds the snapshot from clamped reads, leaving out the meditating flag and talk time. The
     * nested compound is put back into the data so a newly created one is stored too.
     */
    private static void persist(ServerPlayer player) {
        var data = player.getPersistentData();
        var persisted = data.m_128469_("PlayerPersisted");
        CompoundTag meditation = new CompoundTag();
        meditation.m_128405_(PROGRESS_TAG, getProgress(player));
        meditation.m_128359_(ZANPAKUTOU_TAG, getZanpakutouId(player));
        meditation.m_128379_(UNLOCKED_TAG, isUnlocked(player));
        meditation.m_128405_(BANKAI_PROGRESS_TAG, getBankaiProgress(player));
        meditation.m_128379_(BANKAI_UNLOCKED_TAG, isBankaiUnlocked(player));
        persisted.m_128365_(PERSISTED_DATA_TAG, meditation);
        data.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Does nothing when no snapshot exists, leaving the live keys untouched. Otherwise it
     * overwrites every lasting key from the snapshot, clamping both progress values.
     */
    private static void restore(ServerPlayer player) {
        var data = player.getPersistentData().m_128469_("PlayerPersisted");
        if (!data.m_128441_(PERSISTED_DATA_TAG)) {
            return;
        }
        var meditation = data.m_128469_(PERSISTED_DATA_TAG);
        player.getPersistentData().m_128405_(PROGRESS_TAG, clampProgress(meditation.m_128451_(PROGRESS_TAG)));
        player.getPersistentData().m_128359_(ZANPAKUTOU_TAG, meditation.m_128461_(ZANPAKUTOU_TAG));
        player.getPersistentData().m_128379_(UNLOCKED_TAG, meditation.m_128471_(UNLOCKED_TAG));
        player.getPersistentData().m_128405_(BANKAI_PROGRESS_TAG,
                clampBankaiProgress(meditation.m_128451_(BANKAI_PROGRESS_TAG)));
        player.getPersistentData().m_128379_(BANKAI_UNLOCKED_TAG, meditation.m_128471_(BANKAI_UNLOCKED_TAG));
    }
}
