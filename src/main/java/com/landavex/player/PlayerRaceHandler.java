/*
 * Tracks each player's spiritual state (human, soul, hollow or shinigami) and all progression tied
 * to it, keeping every value as entries in the player's persistent data compound. Event hooks
 * drive it: login restores and broadcasts the state, kills grant skill XP, race progression and
 * Hogyoku progress, ticks regenerate reiatsu and add passive Hogyoku progress, and cloning copies
 * the state to the new player entity. Nearly every mutator ends by calling persistRaceData, which
 * copies the live entries into a "PlayerPersisted" sub-compound, and syncRaceToAll, which sends
 * one packet to each online player. Getters clamp what they read, and several write the clamped
 * value back, so reading also repairs stored data.
 */
package com.landavex.player;

import com.landavex.BleachGameRules;
import com.landavex.BleachResetCommands;
import com.landavex.Bleach_mod;
import com.landavex.entity.AdjuchasEntity;
import com.landavex.entity.GillianEntity;
import com.landavex.entity.HollowBruteEntity;
import com.landavex.entity.HollowEntity;
import com.landavex.entity.HollowStalkerEntity;
import com.landavex.entity.VastoLordeEntity;
import com.landavex.entity.WanderingSoulEntity;
import com.landavex.item.HollowMaskActivationHandler;
import com.landavex.item.KyokaSuigetsuAbilityHandler;
import com.landavex.network.BleachNetwork;
import com.landavex.network.SyncPlayerRacePacket;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class PlayerRaceHandler {
    /**
     * Key holding the state string. Only the four constants below count as a known state, and only
     * hollow and shinigami count as a race for hasRace.
     */
    public static final String RACE_TAG = "BleachPlayerRace";
    public static final String HUMAN = "human";
    public static final String SOUL = "soul";
    public static final String HOLLOW = "hollow";
    public static final String SHINIGAMI = "shinigami";

    /**
     * Hollow evolution meter, 0 to MAX_RACE_PROGRESSION. Kills add to it, and each evolution step
     * resets it to 0.
     */
    private static final String RACE_PROGRESSION_TAG = "BleachRaceProgression";
    /**
     * Older boolean marker for Gillian. It is kept in step with the stage entry, and
     * getEvolutionStage turns it into stage 1 when the stage entry is absent.
     */
    private static final String GILLIAN_EVOLVED_TAG = "BleachGillianEvolved";
    private static final String EVOLUTION_STAGE_TAG = "BleachHollowEvolutionStage";
    private static final String VASTO_LORDE_VARIANT_TAG = "BleachVastoLordeVariant";
    private static final String SKILL_LEVEL_TAG = "BleachSkillLevel";
    private static final String SKILL_XP_TAG = "BleachSkillXp";
    private static final String REIATSU_TAG = "BleachReiatsu";
    private static final String REIATSU_DESTROYED_TAG = "BleachReiatsuDestroyed";
    private static final String LAST_REIATSU_USE_TIME_TAG = "BleachLastReiatsuUseTime";
    private static final String SELECTED_SKILL_TAG = "BleachSelectedSkill";
    private static final String MUGETSU_TAG = "BleachMugetsu";
    private static final String HOGYOKU_FUSED_TAG = "BleachHogyokuFused";
    private static final String HOGYOKU_PROGRESS_TAG = "BleachHogyokuProgress";
    private static final String HOGYOKU_STAGE_TAG = "BleachHogyokuStage";
    /**
     * Name of the sub-compound inside "PlayerPersisted" that holds the copy written by
     * persistRaceData and read back on login.
     */
    private static final String PERSISTED_RACE_DATA_TAG = "BleachRaceData";
    /**
     * Stages are ordered so that a >= comparison means "at least this form". evolve walks from 0
     * to 3, and only evolveToArrancar reaches 4.
     */
    public static final int EVOLUTION_NONE = 0;
    public static final int EVOLUTION_GILLIAN = 1;
    public static final int EVOLUTION_ADJUCHAS = 2;
    public static final int EVOLUTION_VASTO_LORDE = 3;
    public static final int EVOLUTION_ARRANCAR = 4;
    public static final int VASTO_LORDE_DEFAULT = 0;
    public static final int VASTO_LORDE_ICHIGO = 1;
    public static final int HOGYOKU_FUSION_LEVEL = 50;
    public static final int HOGYOKU_FUSION_LEVEL_WITHOUT_KYOKA = 60;
    /**
     * Hogyoku progress runs from 0 to 100. Reaching 100 advances the stage and, except at the last
     * stage, resets progress to 0.
     */
    public static final int MAX_HOGYOKU_PROGRESS = 100;
    /**
     * Hogyoku stages 0 to 3, bounded by clampHogyokuStage. No progress is gained once stage 3 is
     * reached.
     */
    public static final int HOGYOKU_STAGE_FUSED = 0;
    public static final int HOGYOKU_STAGE_CHRYSALIS = 1;
    public static final int HOGYOKU_STAGE_BUTTERFLY = 2;
    public static final int HOGYOKU_STAGE_MONSTER = 3;
    /**
     * Race progression added per hollow kill, so a hollow starting at 0 needs 50 kills to reach
     * 100 and become able to evolve.
     */
    private static final int HOLLOW_KILL_PROGRESSION = 2;
    private static final int MAX_RACE_PROGRESSION = 100;
    /**
     * The first two unlock levels apply to any race. The third to fifteenth apply only to
     * shinigami, and hollows use the separate Cero Bala and Gran Rey Cero levels below.
     */
    public static final int FIRST_SKILL_UNLOCK_LEVEL = 5;
    public static final int SECOND_SKILL_UNLOCK_LEVEL = 10;
    public static final int THIRD_SKILL_UNLOCK_LEVEL = 13;
    public static final int FOURTH_SKILL_UNLOCK_LEVEL = 16;
    public static final int FIFTH_SKILL_UNLOCK_LEVEL = 17;
    public static final int SIXTH_SKILL_UNLOCK_LEVEL = 22;
    public static final int SEVENTH_SKILL_UNLOCK_LEVEL = 25;
    public static final int EIGHTH_SKILL_UNLOCK_LEVEL = 29;
    public static final int NINTH_SKILL_UNLOCK_LEVEL = 34;
    public static final int TENTH_SKILL_UNLOCK_LEVEL = 36;
    public static final int ELEVENTH_SKILL_UNLOCK_LEVEL = 40;
    public static final int TWELFTH_SKILL_UNLOCK_LEVEL = 45;
    public static final int THIRTEENTH_SKILL_UNLOCK_LEVEL = 50;
    public static final int FOURTEENTH_SKILL_UNLOCK_LEVEL = 60;
    public static final int FIFTEENTH_SKILL_UNLOCK_LEVEL = 75;
    /**
     * Hollow-only unlocks. Gran Rey Cero also needs the Arrancar stage.
     */
    public static final int HOLLOW_CERO_BALA_UNLOCK_LEVEL = 15;
    public static final int HOLLOW_GRAN_REY_CERO_UNLOCK_LEVEL = 50;
    private static final int MIN_SKILL_LEVEL = 1;
    /**
     * Skill levels run from 1 to 200, and reaching 200 zeroes any leftover XP.
     */
    public static final int MAX_SKILL_LEVEL = 200;
    /**
     * XP needed to leave a level is 100 + 5 × (level − 1): 100 at level 1, 145 at level 10 and
     * 1090 at level 199.
     */
    private static final int BASE_SKILL_XP_PER_LEVEL = 100;
    private static final int SKILL_XP_GROWTH_PER_LEVEL = 5;
    /**
     * Max reiatsu scales linearly from 100 at level 1 to 500 at level 200; see
     * getMaxReiatsuForLevel.
     */
    public static final int BASE_REIATSU = 100;
    public static final int MAX_REIATSU = 500;
    /**
     * Regeneration waits this many ticks after the last reiatsu spend, which is three seconds at
     * 20 ticks per second.
     */
    private static final int REIATSU_REGEN_DELAY_TICKS = 60;
    /**
     * A fused player gains 1 Hogyoku progress whenever level time is a multiple of 400 ticks.
     */
    private static final int HOGYOKU_PASSIVE_PROGRESS_INTERVAL_TICKS = 400;
    /**
     * Zero-based positions in the skill selection. The selection is clamped between
     * FIRST_SKILL_INDEX and a maximum that depends on race and level.
     */
    private static final int FIRST_SKILL_INDEX = 0;
    private static final int SECOND_SKILL_INDEX = 1;
    private static final int THIRD_SKILL_INDEX = 2;
    private static final int FOURTH_SKILL_INDEX = 3;
    private static final int FIFTH_SKILL_INDEX = 4;
    private static final int SIXTH_SKILL_INDEX = 5;
    private static final int SEVENTH_SKILL_INDEX = 6;
    private static final int EIGHTH_SKILL_INDEX = 7;
    private static final int NINTH_SKILL_INDEX = 8;
    private static final int TENTH_SKILL_INDEX = 9;
    private static final int ELEVENTH_SKILL_INDEX = 10;
    private static final int TWELFTH_SKILL_INDEX = 11;
    private static final int THIRTEENTH_SKILL_INDEX = 12;
    private static final int FOURTEENTH_SKILL_INDEX = 13;
    private static final int FIFTEENTH_SKILL_INDEX = 14;

    private PlayerRaceHandler() {
    }

    /**
     * Brings a joining player's state online and tells everyone about it. Only server-side players
     * are handled.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Restoring comes first, so a saved race is already in place before the check below would
        // default the player to human.
        restorePersistedRaceData(player);

        // A player with no state, or an unrecognised one, becomes human. setSpiritualState also
        // persists and broadcasts.
        if (!hasKnownSpiritualState(player)) {
            setSpiritualState(player, HUMAN);
        }

        // The newcomer first learns every online player's state, its own included. Its own state
        // is then stored and sent to everyone.
        syncKnownRacesTo(player);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * When one server player starts tracking another, the watcher receives the tracked player's
     * current state in a single packet.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer watcher && event.getTarget() instanceof ServerPlayer tracked) {
            syncRaceTo(watcher, tracked);
        }
    }

    /**
     * Rewards a server player for a kill. The branches are exclusive and checked in order, so a
     * hollow never also counts as a generic mod mob. State is persisted at the end whichever
     * branch ran, because addSkillXp does not persist by itself.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity killer = event.getSource().m_7639_();
        if (!(killer instanceof ServerPlayer player)) {
            return;
        }

        LivingEntity defeated = event.getEntity();
        // Wandering souls give XP only to hollows: 5% of the current level's requirement, at least
        // 1 (level 1 gives 5 XP).
        if (defeated instanceof WanderingSoulEntity) {
            if (isHollow(player)) {
                awardWanderingSoulXp(player);
            }
        } else if (defeated instanceof HollowEntity hollow) {
            addSkillXp(player, getHollowSkillXp(hollow));
            addHogyokuProgress(player, getHogyokuProgressGain(hollow));
            // Hollows at Vasto Lorde or above gain no race progression, since canEvolve stops
            // there. As an example of the cap, 99 + 2 is stored as 100.
            if (isHollow(player) && !isVastoLordeEvolved(player)) {
                int progression = Math.min(MAX_RACE_PROGRESSION, getRaceProgression(player) + HOLLOW_KILL_PROGRESSION);
                player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, progression);
            }
        } else if (SpiritualMobTypes.isShinigami(defeated)) {
            int shinigamiXp = getShinigamiSkillXp(defeated);
            // A shinigami who kills a shinigami gets half the XP, rounded down and at least 1, so
            // a 100 XP kill yields 50.
            addSkillXp(player, isShinigami(player) ? Math.max(1, shinigamiXp / 2) : shinigamiXp);
            // Victims with max health of 150 or more give 7 Hogyoku progress, others give 2.
            // addHogyokuProgress ignores it unless the player is fused.
            addHogyokuProgress(player, defeated.m_21233_() >= 150.0F ? 7 : 2);
        } else if (isLandaVexMob(defeated)) {
            addHogyokuProgress(player, defeated.m_21233_() >= 150.0F ? 7 : 2);
        }

        persistRaceData(player);
    }

    /**
     * Runs once per server player per tick, only in the END phase, so the work is not done twice
     * each tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        tickReiatsuRegeneration(player);
        // Passive Hogyoku gain happens only for fused players, and only on ticks where level time
        // is divisible by 400. Unfused players stop here after regeneration.
        if (!isHogyokuFused(player) || player.m_9236_().m_46467_() % HOGYOKU_PASSIVE_PROGRESS_INTERVAL_TICKS != 0L) {
            return;
        }

        addHogyokuProgress(player, 1);
    }

    /**
     * Copies the state from the old player entity to the new one, clamping each value into range
     * so stale or corrupt entries are repaired. The race is copied only when it is a known state;
     * otherwise the new entity keeps whatever it has. The Vasto Lorde variant is dropped, and the
     * result is stored through persistRaceData when the new entity is a server player.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        String race = event.getOriginal().getPersistentData().m_128461_(RACE_TAG);
        if (isKnownSpiritualState(race)) {
            event.getEntity().getPersistentData().m_128359_(RACE_TAG, race);
        }

        int progression = event.getOriginal().getPersistentData().m_128451_(RACE_PROGRESSION_TAG);
        event.getEntity().getPersistentData().m_128405_(RACE_PROGRESSION_TAG, Math.max(0, Math.min(MAX_RACE_PROGRESSION, progression)));
        int clonedSkillLevel = clampSkillLevel(event.getOriginal().getPersistentData().m_128451_(SKILL_LEVEL_TAG));
        event.getEntity().getPersistentData().m_128405_(SKILL_LEVEL_TAG, clonedSkillLevel);
        event.getEntity().getPersistentData().m_128405_(SKILL_XP_TAG, clampSkillXp(event.getOriginal().getPersistentData().m_128451_(SKILL_XP_TAG), clonedSkillLevel));
        // Without a stored reiatsu, the clone starts full for its copied level (level 50 gives
        // 198). A stored value is clamped to that max.
        int clonedReiatsu = event.getOriginal().getPersistentData().m_128441_(REIATSU_TAG)
            ? event.getOriginal().getPersistentData().m_128451_(REIATSU_TAG)
            : getMaxReiatsuForLevel(clonedSkillLevel);
        event.getEntity().getPersistentData().m_128405_(REIATSU_TAG, Math.max(0, Math.min(getMaxReiatsuForLevel(clonedSkillLevel), clonedReiatsu)));
        // The destroyed flag is copied unchanged, so a Mugetsu-emptied reiatsu stays destroyed
        // after cloning.
        event.getEntity().getPersistentData().m_128379_(REIATSU_DESTROYED_TAG, event.getOriginal().getPersistentData().m_128471_(REIATSU_DESTROYED_TAG));
        // The selection is clamped against the original's race, its evolution stage and the
        // copied level.
        event.getEntity().getPersistentData().m_128405_(SELECTED_SKILL_TAG, clampSelectedSkill(
            event.getOriginal().getPersistentData().m_128451_(SELECTED_SKILL_TAG),
            HOLLOW.equals(race) && clonedSkillLevel >= HOLLOW_GRAN_REY_CERO_UNLOCK_LEVEL
                    && event.getOriginal().getPersistentData().m_128451_(EVOLUTION_STAGE_TAG) >= EVOLUTION_ARRANCAR
                ? FOURTH_SKILL_INDEX
                : getMaxSelectedSkillIndex(race, clonedSkillLevel)
        ));
        // The stage is clamped to 0 to 4, and an old save carrying only the Gillian flag is
        // promoted to stage 1. The flag is then rewritten from the stage so the two agree.
        int evolutionStage = Math.max(0, Math.min(EVOLUTION_ARRANCAR, event.getOriginal().getPersistentData().m_128451_(EVOLUTION_STAGE_TAG)));
        if (evolutionStage == EVOLUTION_NONE && event.getOriginal().getPersistentData().m_128471_(GILLIAN_EVOLVED_TAG)) {
            evolutionStage = EVOLUTION_GILLIAN;
        }
        event.getEntity().getPersistentData().m_128405_(EVOLUTION_STAGE_TAG, evolutionStage);
        event.getEntity().getPersistentData().m_128379_(GILLIAN_EVOLVED_TAG, event.getEntity().getPersistentData().m_128451_(EVOLUTION_STAGE_TAG) >= EVOLUTION_GILLIAN);
        event.getEntity().getPersistentData().m_128473_(VASTO_LORDE_VARIANT_TAG);
        event.getEntity().getPersistentData().m_128379_(MUGETSU_TAG, event.getOriginal().getPersistentData().m_128471_(MUGETSU_TAG));
        event.getEntity().getPersistentData().m_128379_(HOGYOKU_FUSED_TAG, event.getOriginal().getPersistentData().m_128471_(HOGYOKU_FUSED_TAG));
        event.getEntity().getPersistentData().m_128405_(HOGYOKU_PROGRESS_TAG, Math.max(0, Math.min(MAX_HOGYOKU_PROGRESS, event.getOriginal().getPersistentData().m_128451_(HOGYOKU_PROGRESS_TAG))));
        event.getEntity().getPersistentData().m_128405_(HOGYOKU_STAGE_TAG, clampHogyokuStage(event.getOriginal().getPersistentData().m_128451_(HOGYOKU_STAGE_TAG)));
        if (event.getEntity() instanceof ServerPlayer clonedPlayer) {
            persistRaceData(clonedPlayer);
        }
    }

    /**
     * Gives a player without a race (human, soul or no state) the hollow or shinigami race and
     * restarts progression: level 1, 0 XP, 100 reiatsu, stage 0 and the first skill. The input is
     * trimmed and lower-cased, so " Hollow " is accepted. Any other name, or a player who already
     * has a race, returns false and changes nothing. Hollows get their mask and shinigami a sealed
     * zanpakutou. Hogyoku and Mugetsu entries are not touched here.
     */
    public static boolean setRace(ServerPlayer player, String race) {
        String normalizedRace = normalizeRace(race);
        // An existing race blocks the change. forceSetRace gets past this check by first resetting
        // the player to human.
        if (!isValidRace(normalizedRace) || hasRace(player)) {
            return false;
        }

        player.getPersistentData().m_128359_(RACE_TAG, normalizedRace);
        if (HOLLOW.equals(normalizedRace)) {
            HollowMaskActivationHandler.ensureHollowRaceMask(player);
        } else if (SHINIGAMI.equals(normalizedRace)) {
            giveRandomSealedZanpakutou(player);
        }
        player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, 0);
        player.getPersistentData().m_128405_(SKILL_LEVEL_TAG, MIN_SKILL_LEVEL);
        player.getPersistentData().m_128405_(SKILL_XP_TAG, 0);
        player.getPersistentData().m_128405_(REIATSU_TAG, BASE_REIATSU);
        player.getPersistentData().m_128473_(REIATSU_DESTROYED_TAG);
        player.getPersistentData().m_128405_(SELECTED_SKILL_TAG, 0);
        player.getPersistentData().m_128405_(EVOLUTION_STAGE_TAG, EVOLUTION_NONE);
        player.getPersistentData().m_128473_(VASTO_LORDE_VARIANT_TAG);
        player.getPersistentData().m_128473_(GILLIAN_EVOLVED_TAG);
        persistRaceData(player);
        syncRaceToAll(player);
        return true;
    }

    /**
     * The name is validated before anything is reset, so an invalid name leaves the player
     * untouched. A valid one wipes all state to human through resetCharacterState; setRace's
     * hasRace check then passes, and it returns true.
     */
    public static boolean forceSetRace(ServerPlayer player, String race) {
        String normalizedRace = normalizeRace(race);
        if (!isValidRace(normalizedRace)) {
            return false;
        }

        resetCharacterState(player);
        return setRace(player, normalizedRace);
    }

    /**
     * Picks one of seven sealed zanpakutou using the player's random source. If the inventory will
     * not take the stack, it is dropped rather than lost.
     */
    private static void giveRandomSealedZanpakutou(ServerPlayer player) {
        Item[] sealedZanpakutou = new Item[] {
                Bleach_mod.ZANGETSU.get(),
                Bleach_mod.HYORINMARU.get(),
                Bleach_mod.SODE_NO_SHIRAYUKI.get(),
                Bleach_mod.SAKANADE.get(),
                Bleach_mod.KYOKA_SUIGETSU.get(),
                Bleach_mod.NOZARASHI.get(),
                Bleach_mod.RYUJIN_JAKKA.get()
        };
        ItemStack starterZanpakutou = new ItemStack(sealedZanpakutou[player.m_217043_().m_188503_(sealedZanpakutou.length)]);
        if (!player.m_150109_().m_36054_(starterZanpakutou)) {
            player.m_36176_(starterZanpakutou, false);
        }
    }

    /**
     * True only for hollow or shinigami; human, soul and an absent entry all give false. This gate
     * blocks XP, regeneration and restoreReiatsu for humans and souls.
     */
    public static boolean hasRace(ServerPlayer player) {
        return isValidRace(player.getPersistentData().m_128461_(RACE_TAG));
    }

    /**
     * True for any of the four states. It decides whether a joining player needs the human
     * default.
     */
    public static boolean hasKnownSpiritualState(ServerPlayer player) {
        return isKnownSpiritualState(player.getPersistentData().m_128461_(RACE_TAG));
    }

    public static boolean isHuman(ServerPlayer player) {
        return HUMAN.equals(player.getPersistentData().m_128461_(RACE_TAG));
    }

    public static boolean isSoul(ServerPlayer player) {
        return SOUL.equals(player.getPersistentData().m_128461_(RACE_TAG));
    }

    /**
     * Changes only the state string. Level, XP and other progression stay as stored.
     */
    public static void becomeSoul(ServerPlayer player) {
        setSpiritualState(player, SOUL);
    }

    /**
     * Applies without checking the current state. The player becomes a hollow with progression,
     * stage, level, XP and reiatsu reset, while the selected skill and Hogyoku entries are left as
     * they are. setSpiritualState has already persisted and synced the old numbers, so the calls
     * at the end send the reset values.
     */
    public static void becomeHollowFromSoul(ServerPlayer player) {
        setSpiritualState(player, HOLLOW);
        player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, 0);
        player.getPersistentData().m_128405_(EVOLUTION_STAGE_TAG, EVOLUTION_NONE);
        player.getPersistentData().m_128405_(SKILL_LEVEL_TAG, MIN_SKILL_LEVEL);
        player.getPersistentData().m_128405_(SKILL_XP_TAG, 0);
        player.getPersistentData().m_128405_(REIATSU_TAG, BASE_REIATSU);
        HollowMaskActivationHandler.ensureHollowRaceMask(player);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Same reset as becomeHollowFromSoul, except the evolution stage is left alone, followed by a
     * zanpakutou grant.
     */
    public static void becomeShinigamiFromSoul(ServerPlayer player) {
        setSpiritualState(player, SHINIGAMI);
        player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, 0);
        player.getPersistentData().m_128405_(SKILL_LEVEL_TAG, MIN_SKILL_LEVEL);
        player.getPersistentData().m_128405_(SKILL_XP_TAG, 0);
        player.getPersistentData().m_128405_(REIATSU_TAG, BASE_REIATSU);
        giveRandomSealedZanpakutou(player);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Unknown state names are ignored without effect. Otherwise the state is written, persisted
     * and broadcast.
     */
    private static void setSpiritualState(ServerPlayer player, String state) {
        if (!isKnownSpiritualState(state)) {
            return;
        }

        player.getPersistentData().m_128359_(RACE_TAG, state);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    public static boolean isHollow(ServerPlayer player) {
        return HOLLOW.equals(player.getPersistentData().m_128461_(RACE_TAG));
    }

    public static boolean isShinigami(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG));
    }

    public static boolean isMugetsu(ServerPlayer player) {
        return player.getPersistentData().m_128471_(MUGETSU_TAG);
    }

    public static boolean isHogyokuFused(ServerPlayer player) {
        return player.getPersistentData().m_128471_(HOGYOKU_FUSED_TAG);
    }

    /**
     * Starts fusion at the first stage with 0 progress, discarding any earlier stage or progress.
     */
    public static void activateHogyokuFusion(ServerPlayer player) {
        player.getPersistentData().m_128379_(HOGYOKU_FUSED_TAG, true);
        player.getPersistentData().m_128405_(HOGYOKU_PROGRESS_TAG, 0);
        player.getPersistentData().m_128405_(HOGYOKU_STAGE_TAG, HOGYOKU_STAGE_FUSED);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Clamps to 0 to 100. A Butterfly-stage value of 100 is written back as 0 and returned as 0,
     * so this getter can change stored data. At Monster form, 100 is kept.
     */
    public static int getHogyokuProgress(ServerPlayer player) {
        int progress = Math.max(0, Math.min(MAX_HOGYOKU_PROGRESS, player.getPersistentData().m_128451_(HOGYOKU_PROGRESS_TAG)));
        if (getHogyokuStage(player) == HOGYOKU_STAGE_BUTTERFLY && progress >= MAX_HOGYOKU_PROGRESS) {
            player.getPersistentData().m_128405_(HOGYOKU_PROGRESS_TAG, 0);
            return 0;
        }
        return progress;
    }

    /**
     * Out-of-range stored stages read as the nearest end; for example, 7 reads as 3 and -2 as 0.
     */
    public static int getHogyokuStage(ServerPlayer player) {
        return clampHogyokuStage(player.getPersistentData().m_128451_(HOGYOKU_STAGE_TAG));
    }

    public static boolean advanceHogyokuStage(ServerPlayer player) {
        return changeHogyokuStage(player, 1);
    }

    public static boolean regressHogyokuStage(ServerPlayer player) {
        return changeHogyokuStage(player, -1);
    }

    /**
     * Stage 0, and any value that does not match a case, falls to the default label.
     */
    public static String getHogyokuStageDisplayName(ServerPlayer player) {
        return switch (getHogyokuStage(player)) {
            case HOGYOKU_STAGE_CHRYSALIS -> "Chrysalis Form (2nd form)";
            case HOGYOKU_STAGE_BUTTERFLY -> "Butterfly Form (3rd form)";
            case HOGYOKU_STAGE_MONSTER -> "Monster Form (4th form)";
            default -> "Fused Form (1st form)";
        };
    }

    /**
     * Moves one stage in the sign direction of direction (any positive value is +1), and only
     * while fused. At either end the clamp returns the same stage, so the call reports false
     * without writing. Entering the last stage fills progress to 100, which blocks further gain;
     * any other stage starts at 0.
     */
    private static boolean changeHogyokuStage(ServerPlayer player, int direction) {
        if (!isHogyokuFused(player) || direction == 0) {
            return false;
        }

        int currentStage = getHogyokuStage(player);
        int nextStage = clampHogyokuStage(currentStage + Integer.signum(direction));
        if (nextStage == currentStage) {
            return false;
        }

        player.getPersistentData().m_128405_(HOGYOKU_STAGE_TAG, nextStage);
        player.getPersistentData().m_128405_(HOGYOKU_PROGRESS_TAG, nextStage >= HOGYOKU_STAGE_MONSTER ? MAX_HOGYOKU_PROGRESS : 0);
        persistRaceData(player);
        syncRaceToAll(player);
        return true;
    }

    /**
     * Only sets the flag. consumeMugetsu carries out the effects.
     */
    public static void activateMugetsu(ServerPlayer player) {
        player.getPersistentData().m_128379_(MUGETSU_TAG, true);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Clears the flag and the transformation, mask and Kyoka Suigetsu states, seals released
     * items, then marks reiatsu destroyed and empties it. With the destroyed flag set,
     * getMaxReiatsu returns 0, so tryConsumeReiatsu fails and regeneration and restoreReiatsu do
     * nothing until resetTransformationState or resetCharacterState removes the flag.
     */
    public static void consumeMugetsu(ServerPlayer player) {
        player.getPersistentData().m_128379_(MUGETSU_TAG, false);
        IchigoVastoLordeTransformationHandler.clear(player);
        HollowMaskActivationHandler.forceDeactivateForMugetsu(player);
        KyokaSuigetsuAbilityHandler.deactivateForMugetsu(player);
        BleachResetCommands.sealReleasedItems(player);
        player.getPersistentData().m_128379_(REIATSU_DESTROYED_TAG, true);
        player.getPersistentData().m_128405_(REIATSU_TAG, 0);
        player.f_36096_.m_38946_();
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Clamps to 0 to 100 on read but leaves the stored value unchanged.
     */
    public static int getRaceProgression(ServerPlayer player) {
        return Math.max(0, Math.min(MAX_RACE_PROGRESSION, player.getPersistentData().m_128451_(RACE_PROGRESSION_TAG)));
    }

    /**
     * A stored level of zero or below is repaired to 1 and written back. Values above 200 read as
     * 200 without a write.
     */
    public static int getSkillLevel(ServerPlayer player) {
        int level = player.getPersistentData().m_128451_(SKILL_LEVEL_TAG);
        if (level <= 0) {
            level = MIN_SKILL_LEVEL;
            player.getPersistentData().m_128405_(SKILL_LEVEL_TAG, level);
        }
        return clampSkillLevel(level);
    }

    /**
     * XP is clamped below the current level's requirement; at level 1, for example, to 0 to 99.
     */
    public static int getSkillXp(ServerPlayer player) {
        return clampSkillXp(player.getPersistentData().m_128451_(SKILL_XP_TAG), getSkillLevel(player));
    }

    public static int getSkillXpForNextLevel(ServerPlayer player) {
        return getSkillXpRequiredForLevel(getSkillLevel(player));
    }

    /**
     * Linear between 100 and 500 over levels 1 to 200, rounded. Level 50 gives 100 + round(49 ×
     * 400 / 199) = 100 + 98 = 198, level 100 gives 299 and level 200 gives 500. Levels outside the
     * range are clamped first.
     */
    public static int getMaxReiatsuForLevel(int level) {
        int levelProgress = clampSkillLevel(level) - 1;
        int totalLevels = MAX_SKILL_LEVEL - MIN_SKILL_LEVEL;
        return BASE_REIATSU + Math.round(((float) levelProgress * (MAX_REIATSU - BASE_REIATSU)) / totalLevels);
    }

    /**
     * A destroyed reiatsu overrides the level and makes the max 0.
     */
    public static int getMaxReiatsu(ServerPlayer player) {
        if (player.getPersistentData().m_128471_(REIATSU_DESTROYED_TAG)) {
            return 0;
        }
        return getMaxReiatsuForLevel(getSkillLevel(player));
    }

    /**
     * A missing entry is set to the current max and stored. The returned value is clamped to 0 to
     * max, but the clamp is not written back.
     */
    public static int getReiatsu(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int maxReiatsu = getMaxReiatsu(player);
        if (!data.m_128441_(REIATSU_TAG)) {
            data.m_128405_(REIATSU_TAG, maxReiatsu);
        }

        return Math.max(0, Math.min(maxReiatsu, data.m_128451_(REIATSU_TAG)));
    }

    /**
     * With the reiatsu-cost game rule off, every call succeeds and nothing is deducted. Negative
     * amounts count as 0. A cost above the current reiatsu, or a max of 0, sends a "Not enough
     * Reiatsu" message and fails, even for zero cost. Otherwise a zero cost succeeds without
     * touching state, and a real spend stores the new value and stamps the level time to delay
     * regeneration.
     */
    public static boolean tryConsumeReiatsu(ServerPlayer player, int amount) {
        if (!BleachGameRules.reiatsuCostsEnabled(player.m_9236_())) {
            return true;
        }

        int cost = Math.max(0, amount);
        int currentReiatsu = getReiatsu(player);
        if (cost > currentReiatsu || getMaxReiatsu(player) <= 0) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("Not enough Reiatsu (cost: " + cost + ")."), true);
            return false;
        }

        if (cost == 0) {
            return true;
        }

        player.getPersistentData().m_128405_(REIATSU_TAG, currentReiatsu - cost);
        player.getPersistentData().m_128356_(LAST_REIATSU_USE_TIME_TAG, player.m_9236_().m_46467_());
        persistRaceData(player);
        syncRaceToAll(player);
        return true;
    }

    /**
     * Adds up to the max. It skips non-positive amounts, players failing the two entity-state
     * checks, players without a hollow or shinigami race, and destroyed reiatsu. When the player
     * is already at max, nothing is written or sent. The last-use time is left alone, so this does
     * not delay regeneration.
     */
    public static void restoreReiatsu(ServerPlayer player, int amount) {
        if (amount <= 0 || !player.m_6084_() || player.m_5833_() || !hasRace(player) || player.getPersistentData().m_128471_(REIATSU_DESTROYED_TAG)) {
            return;
        }

        int maxReiatsu = getMaxReiatsu(player);
        int currentReiatsu = getReiatsu(player);
        int restoredReiatsu = Math.min(maxReiatsu, currentReiatsu + amount);
        if (restoredReiatsu == currentReiatsu) {
            return;
        }

        player.getPersistentData().m_128405_(REIATSU_TAG, restoredReiatsu);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Acts once per 20 ticks of level time, and only once 60 or more ticks have passed since the
     * last spend. Each pulse adds 1% of max, rounded up and at least 1, capped at the max: max 100
     * gives 1, max 198 gives 2 and max 500 gives 5.
     */
    private static void tickReiatsuRegeneration(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || !hasRace(player) || player.getPersistentData().m_128471_(REIATSU_DESTROYED_TAG) || player.m_9236_().m_46467_() % 20L != 0L) {
            return;
        }

        long lastUseTime = player.getPersistentData().m_128454_(LAST_REIATSU_USE_TIME_TAG);
        if (player.m_9236_().m_46467_() - lastUseTime < REIATSU_REGEN_DELAY_TICKS) {
            return;
        }

        int maxReiatsu = getMaxReiatsu(player);
        int currentReiatsu = getReiatsu(player);
        if (currentReiatsu >= maxReiatsu) {
            return;
        }

        int regeneration = Math.max(1, (int) Math.ceil(maxReiatsu / 100.0));
        player.getPersistentData().m_128405_(REIATSU_TAG, Math.min(maxReiatsu, currentReiatsu + regeneration));
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Sets the level directly, clamped to 1 to 200, and discards current XP. When the max rises,
     * reiatsu keeps its gap to the max: going from level 50 to 100 with 150 of 198 gives min(299,
     * 150 + 101) = 251. When the max falls, reiatsu is only capped. The selected skill is then
     * re-clamped to what the new level allows.
     */
    public static void setSkillLevel(ServerPlayer player, int level) {
        int previousMaxReiatsu = getMaxReiatsu(player);
        int previousReiatsu = getReiatsu(player);
        player.getPersistentData().m_128405_(SKILL_LEVEL_TAG, clampSkillLevel(level));
        player.getPersistentData().m_128405_(SKILL_XP_TAG, 0);
        int newMaxReiatsu = getMaxReiatsu(player);
        player.getPersistentData().m_128405_(REIATSU_TAG, newMaxReiatsu >= previousMaxReiatsu
            ? Math.min(newMaxReiatsu, previousReiatsu + (newMaxReiatsu - previousMaxReiatsu))
            : Math.min(newMaxReiatsu, previousReiatsu));
        player.getPersistentData().m_128405_(SELECTED_SKILL_TAG, clampSelectedSkill(getSelectedSkillIndex(player), getMaxSelectedSkillIndex(player)));
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Negative counts lower the level, and setSkillLevel clamps the result. Current XP is
     * discarded either way.
     */
    public static void addSkillLevels(ServerPlayer player, int levels) {
        setSkillLevel(player, getSkillLevel(player) + levels);
    }

    /**
     * Awards 5% of the current level's requirement, rounded up and at least 1: level 1 gets 5 and
     * level 10 gets ceil(7.25) = 8. The amount is returned even when addSkillXp ignores it because
     * the player has no race.
     */
    public static int awardWanderingSoulXp(ServerPlayer player) {
        int awardedXp = Math.max(1, (int) Math.ceil(getSkillXpRequiredForLevel(getSkillLevel(player)) * 0.05));
        addSkillXp(player, awardedXp);
        persistRaceData(player);
        return awardedXp;
    }

    public static boolean hasUnlockedFirstSkill(ServerPlayer player) {
        return getSkillLevel(player) >= FIRST_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedSecondSkill(ServerPlayer player) {
        return getSkillLevel(player) >= SECOND_SKILL_UNLOCK_LEVEL;
    }

    /**
     * Needs the Arrancar stage, which already implies hollow, plus level 50.
     */
    public static boolean hasUnlockedGranReyCero(ServerPlayer player) {
        return isArrancarEvolved(player) && getSkillLevel(player) >= HOLLOW_GRAN_REY_CERO_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedCeroBala(ServerPlayer player) {
        return isHollow(player) && getSkillLevel(player) >= HOLLOW_CERO_BALA_UNLOCK_LEVEL;
    }

    /**
     * The third to fifteenth unlock checks compare the raw race entry with shinigami, then the
     * level threshold.
     */
    public static boolean hasUnlockedThirdSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= THIRD_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedFourthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= FOURTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedFifthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= FIFTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedSixthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= SIXTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedSeventhSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= SEVENTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedEighthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= EIGHTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedNinthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= NINTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedTenthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= TENTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedEleventhSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= ELEVENTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedTwelfthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= TWELFTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedThirteenthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= THIRTEENTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedFourteenthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= FOURTEENTH_SKILL_UNLOCK_LEVEL;
    }

    public static boolean hasUnlockedFifteenthSkill(ServerPlayer player) {
        return SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG)) && getSkillLevel(player) >= FIFTEENTH_SKILL_UNLOCK_LEVEL;
    }

    /**
     * Reads the stored selection, clamps it to the current maximum and writes it back. A selection
     * left over from a higher level or another race therefore shrinks here.
     */
    public static int getSelectedSkillIndex(ServerPlayer player) {
        int selectedSkill = clampSelectedSkill(player.getPersistentData().m_128451_(SELECTED_SKILL_TAG), getMaxSelectedSkillIndex(player));
        player.getPersistentData().m_128405_(SELECTED_SKILL_TAG, selectedSkill);
        return selectedSkill;
    }

    /**
     * Below level 5 the selection is pinned to 0 and nothing is persisted. Otherwise it cycles
     * with wrap-around within 0 to max; with max 3, forward from 3 goes to 0 and reverse from 0
     * goes to 3. The stored copy is updated, but no packet is sent.
     */
    public static void changeSelectedSkill(ServerPlayer player, boolean reverse) {
        if (!hasUnlockedFirstSkill(player)) {
            player.getPersistentData().m_128405_(SELECTED_SKILL_TAG, FIRST_SKILL_INDEX);
            return;
        }

        int maxSkillIndex = getMaxSelectedSkillIndex(player);
        int selectedSkill = getSelectedSkillIndex(player);
        if (maxSkillIndex <= 0) {
            selectedSkill = FIRST_SKILL_INDEX;
        } else if (reverse) {
            selectedSkill = selectedSkill <= FIRST_SKILL_INDEX ? maxSkillIndex : selectedSkill - 1;
        } else {
            selectedSkill = selectedSkill >= maxSkillIndex ? FIRST_SKILL_INDEX : selectedSkill + 1;
        }

        player.getPersistentData().m_128405_(SELECTED_SKILL_TAG, selectedSkill);
        persistRaceData(player);
    }

    /**
     * Below level 5, or for humans and souls, the label is "Locked". Hollow labels check the
     * highest tier first and fall through when that tier is not unlocked. Shinigami labels map
     * each index to one spell, with index 14 and above giving the last one.
     */
    public static String getSelectedSkillName(ServerPlayer player) {
        if (!hasUnlockedFirstSkill(player)) {
            return "Locked";
        }

        int selectedSkill = getSelectedSkillIndex(player);

        // A level 20 hollow at index 2 gets Cero Bala; the same index without that unlock reads as
        // Cero.
        if (isHollow(player)) {
            if (selectedSkill >= FOURTH_SKILL_INDEX && hasUnlockedGranReyCero(player)) {
                return "Gran Rey Cero";
            }
            if (selectedSkill >= THIRD_SKILL_INDEX && hasUnlockedCeroBala(player)) {
                return "Cero Bala";
            }
            return selectedSkill >= SECOND_SKILL_INDEX ? "Cero" : "Small Cero";
        }

        if (SHINIGAMI.equals(player.getPersistentData().m_128461_(RACE_TAG))) {
            if (selectedSkill >= FIFTEENTH_SKILL_INDEX) {
                return "Hado #99 Goryutenmetsu";
            }
            if (selectedSkill >= FOURTEENTH_SKILL_INDEX) {
                return "Hado #90 Kurohitsugi";
            }
            if (selectedSkill >= THIRTEENTH_SKILL_INDEX) {
                return "Hado #78 Zangerin";
            }
            if (selectedSkill >= TWELFTH_SKILL_INDEX) {
                return "Hado #63 Raikoho";
            }
            if (selectedSkill >= ELEVENTH_SKILL_INDEX) {
                return "Hado #54 Haien";
            }
            if (selectedSkill >= TENTH_SKILL_INDEX) {
                return "Hado #44 Byaku-Banrai";
            }
            if (selectedSkill >= NINTH_SKILL_INDEX) {
                return "Hado #33 Sokatsui";
            }
            if (selectedSkill >= EIGHTH_SKILL_INDEX) {
                return "Hado #32 Okasen";
            }
            if (selectedSkill >= SEVENTH_SKILL_INDEX) {
                return "Hado #31 Shakahho";
            }
            if (selectedSkill >= SIXTH_SKILL_INDEX) {
                return "Hado #30 Chikyu Seiren";
            }
            if (selectedSkill >= FIFTH_SKILL_INDEX) {
                return "Hado #16 Ya Ken";
            }
            if (selectedSkill >= FOURTH_SKILL_INDEX) {
                return "Hado #12 Fushibi";
            }
            if (selectedSkill >= THIRD_SKILL_INDEX) {
                return "Hado #8 Moeru Danmaku";
            }
            return selectedSkill >= SECOND_SKILL_INDEX ? "Hado #4 Byakurai" : "Hado #1 Sho";
        }

        return "Locked";
    }

    /**
     * Clamps to 0 to 100 before storing, without checking race.
     */
    public static void setRaceProgression(ServerPlayer player, int progression) {
        int clampedProgression = Math.max(0, Math.min(MAX_RACE_PROGRESSION, progression));
        player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, clampedProgression);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    public static void resetRaceProgression(ServerPlayer player) {
        setRaceProgression(player, 0);
    }

    /**
     * Keeps race, level, XP and selection but clears evolution, Mugetsu, Hogyoku and the destroyed
     * flag. The destroyed flag is removed before getMaxReiatsu is called, so reiatsu refills to
     * the full level-based max instead of 0.
     */
    public static void resetTransformationState(ServerPlayer player) {
        IchigoVastoLordeTransformationHandler.clear(player);
        CompoundTag data = player.getPersistentData();
        data.m_128405_(RACE_PROGRESSION_TAG, 0);
        data.m_128405_(EVOLUTION_STAGE_TAG, EVOLUTION_NONE);
        data.m_128473_(GILLIAN_EVOLVED_TAG);
        data.m_128473_(VASTO_LORDE_VARIANT_TAG);
        data.m_128473_(MUGETSU_TAG);
        data.m_128473_(HOGYOKU_FUSED_TAG);
        data.m_128473_(HOGYOKU_PROGRESS_TAG);
        data.m_128473_(HOGYOKU_STAGE_TAG);
        data.m_128473_(REIATSU_DESTROYED_TAG);
        data.m_128405_(REIATSU_TAG, getMaxReiatsu(player));
        persistRaceData(player);
        syncRaceToAll(player);
    }

    /**
     * Wipes every entry this class owns, including the persisted copy, then sets the state to
     * human so the player is treated as new. persistRaceData rebuilds the copy from the cleared
     * entries, and the getters supply defaults such as level 1 and reiatsu 100.
     */
    public static void resetCharacterState(ServerPlayer player) {
        IchigoVastoLordeTransformationHandler.clear(player);
        CompoundTag data = player.getPersistentData();
        data.m_128473_(RACE_TAG);
        data.m_128473_(RACE_PROGRESSION_TAG);
        data.m_128473_(GILLIAN_EVOLVED_TAG);
        data.m_128473_(EVOLUTION_STAGE_TAG);
        data.m_128473_(VASTO_LORDE_VARIANT_TAG);
        data.m_128473_(SKILL_LEVEL_TAG);
        data.m_128473_(SKILL_XP_TAG);
        data.m_128473_(REIATSU_TAG);
        data.m_128473_(REIATSU_DESTROYED_TAG);
        data.m_128473_(LAST_REIATSU_USE_TIME_TAG);
        data.m_128473_(SELECTED_SKILL_TAG);
        data.m_128473_(MUGETSU_TAG);
        data.m_128473_(HOGYOKU_FUSED_TAG);
        data.m_128473_(HOGYOKU_PROGRESS_TAG);
        data.m_128473_(HOGYOKU_STAGE_TAG);
        // The sub-compound is fetched, edited and put back, so the removal is stored even when the
        // fetch produced a compound not yet attached.
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        persisted.m_128473_(PERSISTED_RACE_DATA_TAG);
        data.m_128365_("PlayerPersisted", persisted);
        data.m_128359_(RACE_TAG, HUMAN);
        persistRaceData(player);
        syncRaceToAll(player);
    }

    public static void maximizeRaceProgression(ServerPlayer player) {
        setRaceProgression(player, MAX_RACE_PROGRESSION);
    }

    /**
     * Each form check requires hollow, and getEvolutionStage reports 0 for other states anyway.
     */
    public static boolean isGillianEvolved(ServerPlayer player) {
        return isHollow(player) && getEvolutionStage(player) >= EVOLUTION_GILLIAN;
    }

    public static boolean isAdjuchasEvolved(ServerPlayer player) {
        return isHollow(player) && getEvolutionStage(player) >= EVOLUTION_ADJUCHAS;
    }

    public static boolean isVastoLordeEvolved(ServerPlayer player) {
        return isHollow(player) && getEvolutionStage(player) >= EVOLUTION_VASTO_LORDE;
    }

    public static boolean isArrancarEvolved(ServerPlayer player) {
        return isHollow(player) && getEvolutionStage(player) >= EVOLUTION_ARRANCAR;
    }

    /**
     * Non-hollows always read stage 0, whatever is stored. For hollows, an old save with only the
     * Gillian flag gets stage 1 written in, and the result is clamped to 0 to 4.
     */
    public static int getEvolutionStage(ServerPlayer player) {
        if (!isHollow(player)) {
            return EVOLUTION_NONE;
        }

        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(EVOLUTION_STAGE_TAG) && data.m_128471_(GILLIAN_EVOLVED_TAG)) {
            data.m_128405_(EVOLUTION_STAGE_TAG, EVOLUTION_GILLIAN);
        }

        return Math.max(0, Math.min(EVOLUTION_ARRANCAR, data.m_128451_(EVOLUTION_STAGE_TAG)));
    }

    /**
     * Needs a hollow below Vasto Lorde with progression at 100. Arrancar is reached through
     * evolveToArrancar instead.
     */
    public static boolean canEvolve(ServerPlayer player) {
        return isHollow(player)
                && getEvolutionStage(player) < EVOLUTION_VASTO_LORDE
                && getRaceProgression(player) >= MAX_RACE_PROGRESSION;
    }

    /**
     * Delegates to evolve, so the stage reached depends on the current stage, not only Gillian.
     */
    public static boolean evolveToGillian(ServerPlayer player) {
        return evolve(player);
    }

    /**
     * Advances one stage (0→1, 1→2 or 2→3) and resets progression to 0, so another 50 hollow kills
     * are needed for the next step. The Gillian flag is set for any stage reached, and the variant
     * entry is dropped. Particles reflect the new stage because they are spawned after the write.
     */
    public static boolean evolve(ServerPlayer player) {
        if (!canEvolve(player)) {
            return false;
        }

        int nextStage = getEvolutionStage(player) + 1;
        player.getPersistentData().m_128405_(EVOLUTION_STAGE_TAG, nextStage);
        player.getPersistentData().m_128379_(GILLIAN_EVOLVED_TAG, nextStage >= EVOLUTION_GILLIAN);
        player.getPersistentData().m_128473_(VASTO_LORDE_VARIANT_TAG);
        player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, 0);
        persistRaceData(player);
        spawnEvolutionParticles(player);
        syncRaceToAll(player);
        return true;
    }

    /**
     * Requires Adjuchas or Vasto Lorde and not yet Arrancar; progression is not checked. Sets
     * stage 4 directly, resets progression and grants a sealed Murcielago, which is dropped if the
     * inventory cannot take it.
     */
    public static boolean evolveToArrancar(ServerPlayer player) {
        if (!isAdjuchasEvolved(player) || isArrancarEvolved(player)) {
            return false;
        }

        player.getPersistentData().m_128405_(EVOLUTION_STAGE_TAG, EVOLUTION_ARRANCAR);
        player.getPersistentData().m_128379_(GILLIAN_EVOLVED_TAG, true);
        player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, 0);
        ItemStack murcielago = new ItemStack(Bleach_mod.MURCIELAGO_SEALED.get());
        if (!player.m_150109_().m_36054_(murcielago)) {
            player.m_36176_(murcielago, false);
        }
        persistRaceData(player);
        spawnEvolutionParticles(player);
        syncRaceToAll(player);
        return true;
    }

    /**
     * Steps a hollow above stage 0 down one stage and resets progression. The Gillian flag and
     * variant entry are made to match the lower stage: falling to 0 removes the flag, and falling
     * below Vasto Lorde removes the variant.
     */
    public static boolean regressEvolution(ServerPlayer player) {
        if (!isHollow(player)) {
            return false;
        }

        int currentStage = getEvolutionStage(player);
        if (currentStage <= EVOLUTION_NONE) {
            return false;
        }

        int previousStage = currentStage - 1;
        player.getPersistentData().m_128405_(EVOLUTION_STAGE_TAG, previousStage);
        if (previousStage >= EVOLUTION_GILLIAN) {
            player.getPersistentData().m_128379_(GILLIAN_EVOLVED_TAG, true);
        } else {
            player.getPersistentData().m_128473_(GILLIAN_EVOLVED_TAG);
        }
        if (previousStage < EVOLUTION_VASTO_LORDE) {
            player.getPersistentData().m_128473_(VASTO_LORDE_VARIANT_TAG);
        }
        player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, 0);
        persistRaceData(player);
        spawnEvolutionParticles(player);
        syncRaceToAll(player);
        return true;
    }

    public static String getEvolutionDisplayName(ServerPlayer player) {
        return getEvolutionDisplayName(getEvolutionStage(player));
    }

    public static int getVastoLordeVariant(ServerPlayer player) {
        return VASTO_LORDE_DEFAULT;
    }

    /**
     * True for shinigami, or for any player whose Ichigo Vasto Lorde transformation is active.
     */
    public static boolean canUseZanpakutouAbilities(ServerPlayer player) {
        return isShinigami(player) || IchigoVastoLordeTransformationHandler.isActive(player);
    }

    /**
     * Stage 0 and out-of-range values read as plain Hollow.
     */
    public static String getEvolutionDisplayName(int evolutionStage) {
        return switch (evolutionStage) {
            case EVOLUTION_GILLIAN -> "Gillian";
            case EVOLUTION_ADJUCHAS -> "Adjuchas";
            case EVOLUTION_VASTO_LORDE -> "Vasto Lorde";
            case EVOLUTION_ARRANCAR -> "Arrancar";
            default -> "Hollow";
        };
    }

    /**
     * Anything other than the three named states, including an absent entry, is shown as Human.
     */
    public static String getRaceDisplayName(ServerPlayer player) {
        String race = player.getPersistentData().m_128461_(RACE_TAG);
        if (HOLLOW.equals(race)) {
            return "Hollow";
        }
        if (SHINIGAMI.equals(race)) {
            return "Shinigami";
        }
        if (SOUL.equals(race)) {
            return "Soul";
        }
        return "Human";
    }

    /**
     * Only hollow and shinigami are choosable races. Human and soul are states a player can hold
     * without a race.
     */
    public static boolean isValidRace(String race) {
        return HOLLOW.equals(race) || SHINIGAMI.equals(race);
    }

    public static boolean isKnownSpiritualState(String state) {
        return HUMAN.equals(state) || SOUL.equals(state) || isValidRace(state);
    }

    /**
     * null becomes the empty string, which no check accepts. Otherwise surrounding spaces are
     * trimmed and the text is lower-cased.
     */
    private static String normalizeRace(String race) {
        return race == null ? "" : race.trim().toLowerCase();
    }

    /**
     * The direction matters here: this sends every player's state to one receiver, whereas
     * syncRaceToAll sends one player's state to everyone.
     */
    private static void syncKnownRacesTo(ServerPlayer receiver) {
        for (ServerPlayer player : receiver.f_8924_.m_6846_().m_11314_()) {
            syncRaceTo(receiver, player);
        }
    }

    private static void syncRaceToAll(ServerPlayer player) {
        for (ServerPlayer receiver : player.f_8924_.m_6846_().m_11314_()) {
            syncRaceTo(receiver, player);
        }
    }

    public static void syncPlayerState(ServerPlayer player) {
        syncRaceToAll(player);
    }

    /**
     * Sends a single packet about player to receiver only, and skips players without a known
     * state. The packet carries the player's identifier, state, evolution stage, variant, level,
     * Dangai unlock, Mugetsu, transformation, the Hogyoku fields, and current and max reiatsu. The
     * getters called here may repair stored entries as a side effect.
     */
    private static void syncRaceTo(ServerPlayer receiver, ServerPlayer player) {
        String race = player.getPersistentData().m_128461_(RACE_TAG);
        if (!isKnownSpiritualState(race)) {
            return;
        }

        BleachNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> receiver),
                new SyncPlayerRacePacket(player.m_20148_(), race, getEvolutionStage(player), getVastoLordeVariant(player),
                        getSkillLevel(player), DangaiTrainingHandler.isDangaiUnlocked(player), isMugetsu(player),
                        IchigoVastoLordeTransformationHandler.isActive(player), isHogyokuFused(player),
                        getHogyokuProgress(player), getHogyokuStage(player), getReiatsu(player),
                        getMaxReiatsu(player))
        );
    }

    /**
     * Copies the stored copy written by persistRaceData back into the live entries, clamping as it
     * goes. Nothing happens when no stored copy exists, so a first login keeps the live entries.
     * Race and level are written first because the XP, reiatsu and selection clamps read them
     * through the getters.
     */
    private static void restorePersistedRaceData(ServerPlayer player) {
        CompoundTag persistedData = player.getPersistentData().m_128469_("PlayerPersisted");
        if (!persistedData.m_128441_(PERSISTED_RACE_DATA_TAG)) {
            return;
        }

        CompoundTag raceData = persistedData.m_128469_(PERSISTED_RACE_DATA_TAG);
        String race = raceData.m_128461_(RACE_TAG);
        if (isKnownSpiritualState(race)) {
            player.getPersistentData().m_128359_(RACE_TAG, race);
        }
        player.getPersistentData().m_128405_(RACE_PROGRESSION_TAG, Math.max(0, Math.min(MAX_RACE_PROGRESSION, raceData.m_128451_(RACE_PROGRESSION_TAG))));
        player.getPersistentData().m_128405_(SKILL_LEVEL_TAG, clampSkillLevel(raceData.m_128451_(SKILL_LEVEL_TAG)));
        player.getPersistentData().m_128405_(SKILL_XP_TAG, clampSkillXp(raceData.m_128451_(SKILL_XP_TAG), getSkillLevel(player)));
        // A stored copy without reiatsu starts the player full at the restored level's max.
        player.getPersistentData().m_128405_(REIATSU_TAG, raceData.m_128441_(REIATSU_TAG)
            ? Math.max(0, Math.min(getMaxReiatsu(player), raceData.m_128451_(REIATSU_TAG)))
            : getMaxReiatsu(player));
        player.getPersistentData().m_128379_(REIATSU_DESTROYED_TAG, raceData.m_128471_(REIATSU_DESTROYED_TAG));
        player.getPersistentData().m_128405_(SELECTED_SKILL_TAG, clampSelectedSkill(raceData.m_128451_(SELECTED_SKILL_TAG), getMaxSelectedSkillIndex(player)));
        int evolutionStage = Math.max(0, Math.min(EVOLUTION_ARRANCAR, raceData.m_128451_(EVOLUTION_STAGE_TAG)));
        player.getPersistentData().m_128405_(EVOLUTION_STAGE_TAG, evolutionStage);
        player.getPersistentData().m_128379_(GILLIAN_EVOLVED_TAG, evolutionStage >= EVOLUTION_GILLIAN);
        player.getPersistentData().m_128473_(VASTO_LORDE_VARIANT_TAG);
        player.getPersistentData().m_128379_(MUGETSU_TAG, raceData.m_128471_(MUGETSU_TAG));
        player.getPersistentData().m_128379_(HOGYOKU_FUSED_TAG, raceData.m_128471_(HOGYOKU_FUSED_TAG));
        player.getPersistentData().m_128405_(HOGYOKU_PROGRESS_TAG, Math.max(0, Math.min(MAX_HOGYOKU_PROGRESS, raceData.m_128451_(HOGYOKU_PROGRESS_TAG))));
        player.getPersistentData().m_128405_(HOGYOKU_STAGE_TAG, clampHogyokuStage(raceData.m_128451_(HOGYOKU_STAGE_TAG)));
    }

    /**
     * Rebuilds the stored copy from scratch on each call, so entries removed from the live data
     * also vanish from the copy. Numeric values go through the getters, which clamp and may write
     * back, so the copy holds in-range numbers. The Vasto Lorde variant and last-use time are not
     * copied.
     */
    private static void persistRaceData(ServerPlayer player) {
        CompoundTag persistentData = player.getPersistentData();
        CompoundTag persistedData = persistentData.m_128469_("PlayerPersisted");
        CompoundTag raceData = new CompoundTag();
        raceData.m_128359_(RACE_TAG, persistentData.m_128461_(RACE_TAG));
        raceData.m_128405_(RACE_PROGRESSION_TAG, getRaceProgression(player));
        raceData.m_128405_(SKILL_LEVEL_TAG, getSkillLevel(player));
        raceData.m_128405_(SKILL_XP_TAG, getSkillXp(player));
        raceData.m_128405_(REIATSU_TAG, getReiatsu(player));
        raceData.m_128379_(REIATSU_DESTROYED_TAG, persistentData.m_128471_(REIATSU_DESTROYED_TAG));
        raceData.m_128405_(SELECTED_SKILL_TAG, getSelectedSkillIndex(player));
        raceData.m_128405_(EVOLUTION_STAGE_TAG, getEvolutionStage(player));
        raceData.m_128379_(MUGETSU_TAG, isMugetsu(player));
        raceData.m_128379_(HOGYOKU_FUSED_TAG, isHogyokuFused(player));
        raceData.m_128405_(HOGYOKU_PROGRESS_TAG, getHogyokuProgress(player));
        raceData.m_128405_(HOGYOKU_STAGE_TAG, getHogyokuStage(player));
        persistedData.m_128365_(PERSISTED_RACE_DATA_TAG, raceData);
        persistentData.m_128365_("PlayerPersisted", persistedData);
    }

    /**
     * Acts only on a server level. Dust colour and size follow the current stage. Seven layers are
     * spawned at heights 0.35 to 2.45 above the player's position, each with 42 dust particles (58
     * from Vasto Lorde up) plus 18 of a stage-specific type.
     */
    private static void spawnEvolutionParticles(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        int stage = getEvolutionStage(player);
        DustParticleOptions aura = switch (stage) {
            case EVOLUTION_GILLIAN -> dust(0.08F, 0.02F, 0.02F, 1.65F);
            case EVOLUTION_ADJUCHAS -> dust(0.35F, 0.08F, 0.52F, 1.75F);
            case EVOLUTION_VASTO_LORDE -> dust(0.95F, 0.98F, 1.00F, 1.9F);
            case EVOLUTION_ARRANCAR -> dust(0.12F, 0.95F, 0.42F, 1.55F);
            default -> dust(0.48F, 0.48F, 0.52F, 1.35F);
        };
        for (int i = 0; i < 7; i++) {
            double y = player.m_20186_() + 0.35D + (i * 0.35D);
            level.m_8767_(aura, player.m_20185_(), y, player.m_20189_(), stage >= EVOLUTION_VASTO_LORDE ? 58 : 42, 0.85D, 0.24D, 0.85D, 0.025D);
            level.m_8767_(
                    switch (stage) {
                        case EVOLUTION_ARRANCAR -> ParticleTypes.f_123810_;
                        case EVOLUTION_VASTO_LORDE -> ParticleTypes.f_175821_;
                        case EVOLUTION_ADJUCHAS -> ParticleTypes.f_123745_;
                        default -> ParticleTypes.f_123755_;
                    },
                    player.m_20185_(), y, player.m_20189_(), 18, 0.8D, 0.22D, 0.8D, 0.02D
            );
        }
    }

    /**
     * Builds a dust option from red, green and blue components in 0 to 1 and a size.
     */
    private static DustParticleOptions dust(float red, float green, float blue, float scale) {
        return new DustParticleOptions(new Vector3f(red, green, blue), scale);
    }

    /**
     * Adds XP, then converts whole level requirements into levels in a loop. At level 1 with 90
     * XP, adding 300 gives 390, then level 2 with 290, level 3 with 185 and level 4 with 75; level
     * 4 needs 115, so the loop stops. At level 200 leftover XP is zeroed. On a level change,
     * reiatsu gains the rise in max: 80 of 100 becomes min(106, 80 + 6) = 86. Without a level
     * change nothing is synced, and persisting is left to callers.
     */
    private static void addSkillXp(ServerPlayer player, int baseXp) {
        // Humans, souls and non-positive amounts get nothing.
        if (baseXp <= 0 || !hasRace(player)) {
            return;
        }

        int level = getSkillLevel(player);
        int previousMaxReiatsu = getMaxReiatsuForLevel(level);
        int previousReiatsu = getReiatsu(player);
        int xp = getSkillXp(player) + baseXp;
        int previousLevel = level;
        while (level < MAX_SKILL_LEVEL) {
            int requiredXp = getSkillXpRequiredForLevel(level);
            if (xp < requiredXp) {
                break;
            }
            xp -= requiredXp;
            level++;
        }
        if (level >= MAX_SKILL_LEVEL) {
            level = MAX_SKILL_LEVEL;
            xp = 0;
        }

        player.getPersistentData().m_128405_(SKILL_LEVEL_TAG, level);
        player.getPersistentData().m_128405_(SKILL_XP_TAG, xp);
        if (level != previousLevel) {
            int newMaxReiatsu = getMaxReiatsuForLevel(level);
            player.getPersistentData().m_128405_(REIATSU_TAG, Math.min(newMaxReiatsu, previousReiatsu + (newMaxReiatsu - previousMaxReiatsu)));
            syncRaceToAll(player);
        }
    }

    /**
     * Only fused players below Monster form gain progress. When the total reaches 100, the stage
     * rises by one: progress 95 + 7 stops at 100, moves Fused to Chrysalis and restarts at 0, and
     * the excess is lost. Reaching Monster leaves progress at 100. Each stage-up sends a
     * translated message, particle bursts and a sound scaled by the new stage. Every call that
     * gets past the guard syncs and persists.
     */
    private static void addHogyokuProgress(ServerPlayer player, int amount) {
        int currentStage = getHogyokuStage(player);
        if (!isHogyokuFused(player) || currentStage >= HOGYOKU_STAGE_MONSTER || amount <= 0) {
            return;
        }

        int progress = Math.min(MAX_HOGYOKU_PROGRESS, getHogyokuProgress(player) + amount);
        player.getPersistentData().m_128405_(HOGYOKU_PROGRESS_TAG, progress);
        if (progress >= MAX_HOGYOKU_PROGRESS) {
            int nextStage = currentStage + 1;
            player.getPersistentData().m_128405_(HOGYOKU_STAGE_TAG, nextStage);
            player.getPersistentData().m_128405_(HOGYOKU_PROGRESS_TAG, nextStage >= HOGYOKU_STAGE_MONSTER ? MAX_HOGYOKU_PROGRESS : 0);
            // Each new stage has its own message key, and Monster uses the stage_three key.
            String messageKey = nextStage == HOGYOKU_STAGE_CHRYSALIS ? "message.bleach_mod.hogyoku.stage_one"
                : nextStage == HOGYOKU_STAGE_BUTTERFLY ? "message.bleach_mod.hogyoku.stage_two"
                : "message.bleach_mod.hogyoku.stage_three";
            player.m_5661_(Component.m_237115_(messageKey), false);
            ServerLevel level = player.m_284548_();
            DustParticleOptions evolutionAura = switch (nextStage) {
                case HOGYOKU_STAGE_CHRYSALIS -> dust(0.82F, 0.72F, 1.0F, 1.45F);
                case HOGYOKU_STAGE_BUTTERFLY -> dust(0.92F, 0.98F, 1.0F, 1.7F);
                default -> dust(0.38F, 0.02F, 0.55F, 2.0F);
            };
            level.m_8767_(evolutionAura, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                    nextStage == HOGYOKU_STAGE_MONSTER ? 240 : nextStage == HOGYOKU_STAGE_BUTTERFLY ? 170 : 110,
                    0.90D, 1.25D, 0.90D, 0.035D);
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                    nextStage == HOGYOKU_STAGE_MONSTER ? 300 : nextStage == HOGYOKU_STAGE_BUTTERFLY ? 220 : 120,
                    0.95D, 1.35D, 0.95D, 0.045D);
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(),
                    nextStage == HOGYOKU_STAGE_MONSTER ? 190 : nextStage == HOGYOKU_STAGE_BUTTERFLY ? 140 : 80,
                    1.0D, 1.25D, 1.0D, 0.025D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS,
                    nextStage == HOGYOKU_STAGE_MONSTER ? 2.0F : nextStage == HOGYOKU_STAGE_BUTTERFLY ? 1.6F : 1.25F,
                    nextStage == HOGYOKU_STAGE_MONSTER ? 0.65F : nextStage == HOGYOKU_STAGE_BUTTERFLY ? 1.05F : 0.75F);
        }
        syncRaceToAll(player);
        persistRaceData(player);
    }

    /**
     * An entity counts as a mod mob when its type is registered under the bleach_mod namespace;
     * players are excluded.
     */
    private static boolean isLandaVexMob(LivingEntity entity) {
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return entityId != null && "bleach_mod".equals(entityId.m_135827_()) && !(entity instanceof ServerPlayer);
    }

    private static int clampHogyokuStage(int stage) {
        return Math.max(HOGYOKU_STAGE_FUSED, Math.min(HOGYOKU_STAGE_MONSTER, stage));
    }

    /**
     * Hogyoku progress per hollow type: 10, 8, 5, then 3 for Brute or Stalker and 2 otherwise. The
     * checks run in order, so the first matching type wins.
     */
    private static int getHogyokuProgressGain(HollowEntity hollow) {
        if (hollow instanceof VastoLordeEntity) {
            return 10;
        }
        if (hollow instanceof AdjuchasEntity) {
            return 8;
        }
        if (hollow instanceof GillianEntity) {
            return 5;
        }
        if (hollow instanceof HollowBruteEntity || hollow instanceof HollowStalkerEntity) {
            return 3;
        }
        return 2;
    }

    /**
     * Skill XP per hollow type, first match wins: Gillian is checked first and gives the most,
     * 300, and unlisted hollows give 50.
     */
    private static int getHollowSkillXp(HollowEntity hollow) {
        if (hollow instanceof GillianEntity) {
            return 300;
        }
        if (hollow instanceof VastoLordeEntity) {
            return 225;
        }
        if (hollow instanceof AdjuchasEntity) {
            return 150;
        }
        if (hollow instanceof HollowBruteEntity) {
            return 88;
        }
        if (hollow instanceof HollowStalkerEntity) {
            return 63;
        }
        return 50;
    }

    /**
     * XP from the victim's stats is ceil((health × 0.6 + attack × 5 + armor × 2) × 1.5), at least
     * 100. Health 20, attack 3 and armor 0 gives 41, which is raised to 100; health 200, attack 10
     * and armor 10 gives 285.
     */
    private static int getShinigamiSkillXp(LivingEntity shinigami) {
        double maxHealth = shinigami.m_21233_();
        double attackDamage = shinigami.m_21133_(Attributes.f_22281_);
        double armor = shinigami.m_21133_(Attributes.f_22284_);
        return Math.max(BASE_SKILL_XP_PER_LEVEL, (int) Math.ceil((maxHealth * 0.6D + attackDamage * 5.0D + armor * 2.0D) * 1.5D));
    }

    private static int clampSkillLevel(int level) {
        return Math.max(MIN_SKILL_LEVEL, Math.min(MAX_SKILL_LEVEL, level));
    }

    /**
     * Level 10 needs 145. Because of the clamp, level 0 or below asks for 100.
     */
    private static int getSkillXpRequiredForLevel(int level) {
        int clampedLevel = clampSkillLevel(level);
        return BASE_SKILL_XP_PER_LEVEL + ((clampedLevel - MIN_SKILL_LEVEL) * SKILL_XP_GROWTH_PER_LEVEL);
    }

    /**
     * Keeps XP at least one short of a level-up, since only addSkillXp performs level-ups.
     */
    private static int clampSkillXp(int xp, int level) {
        return Math.max(0, Math.min(getSkillXpRequiredForLevel(level) - 1, xp));
    }

    /**
     * The hollow-only unlocks are checked first: an Arrancar at level 50 or more reaches index 3,
     * and a hollow at level 15 or more reaches index 2. Otherwise the race-and-level table
     * decides.
     */
    private static int getMaxSelectedSkillIndex(ServerPlayer player) {
        if (hasUnlockedGranReyCero(player)) {
            return FOURTH_SKILL_INDEX;
        }
        if (hasUnlockedCeroBala(player)) {
            return THIRD_SKILL_INDEX;
        }

        return getMaxSelectedSkillIndex(player.getPersistentData().m_128461_(RACE_TAG), getSkillLevel(player));
    }

    /**
     * A shinigami gains one index at each unlock from level 13 upward (13 gives 2, 75 gives 14).
     * Any race, humans and souls included, reaches index 1 at level 10 and stays at index 0 below
     * that.
     */
    private static int getMaxSelectedSkillIndex(String race, int skillLevel) {
        if (HOLLOW.equals(race) && skillLevel >= HOLLOW_CERO_BALA_UNLOCK_LEVEL) {
            return THIRD_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= FIFTEENTH_SKILL_UNLOCK_LEVEL) {
            return FIFTEENTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= FOURTEENTH_SKILL_UNLOCK_LEVEL) {
            return FOURTEENTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= THIRTEENTH_SKILL_UNLOCK_LEVEL) {
            return THIRTEENTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= TWELFTH_SKILL_UNLOCK_LEVEL) {
            return TWELFTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= ELEVENTH_SKILL_UNLOCK_LEVEL) {
            return ELEVENTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= TENTH_SKILL_UNLOCK_LEVEL) {
            return TENTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= NINTH_SKILL_UNLOCK_LEVEL) {
            return NINTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= EIGHTH_SKILL_UNLOCK_LEVEL) {
            return EIGHTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= SEVENTH_SKILL_UNLOCK_LEVEL) {
            return SEVENTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= SIXTH_SKILL_UNLOCK_LEVEL) {
            return SIXTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= FIFTH_SKILL_UNLOCK_LEVEL) {
            return FIFTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= FOURTH_SKILL_UNLOCK_LEVEL) {
            return FOURTH_SKILL_INDEX;
        }
        if (SHINIGAMI.equals(race) && skillLevel >= THIRD_SKILL_UNLOCK_LEVEL) {
            return THIRD_SKILL_INDEX;
        }
        return skillLevel >= SECOND_SKILL_UNLOCK_LEVEL ? SECOND_SKILL_INDEX : FIRST_SKILL_INDEX;
    }

    /**
     * Clamps into 0 to max. Every path that computes max returns at least 0.
     */
    private static int clampSelectedSkill(int selectedSkill, int maxSkillIndex) {
        return Math.max(FIRST_SKILL_INDEX, Math.min(maxSkillIndex, selectedSkill));
    }
}
