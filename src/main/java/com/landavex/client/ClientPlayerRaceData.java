/*
 * Caches each player's spiritual state on the client, keyed by UUID, in one static map shared by
 * every caller. setRace writes or removes an entry with its values already clamped, and every
 * getter reads that entry. A player with no entry reads as false, 0, or skill level 1. Hollow
 * evolution checks need both the hollow race and the matching stage, while the flag checks read
 * their stored boolean whatever the race.
 */
package com.landavex.client;

import com.landavex.player.PlayerRaceHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ClientPlayerRaceData {
    /**
     * Holds at most one entry per player; a missing entry means the client knows no state for that
     * player.
     */
    private static final Map<UUID, RaceData> PLAYERS = new HashMap<>();

    private ClientPlayerRaceData() {
    }

    public static void setRace(UUID playerId, String race, int evolutionStage, int vastoLordeVariant, int skillLevel,
                               boolean dangaiUnlocked, boolean mugetsu, boolean ichigoVastoLorde,
                               boolean hogyokuFused, int hogyokuProgress, int hogyokuStage,
                               int reiatsu, int maxReiatsu) {
        if (playerId == null) {
            return;
        }

        // Only states that PlayerRaceHandler accepts are stored; any other value removes the
        // entry, so the player's queries all fall back to defaults.
        if (PlayerRaceHandler.isKnownSpiritualState(race)) {
            // Clamps on the way in: stage 0–4, any variant other than 1 becomes 0, skill level is
            // at least 1, and Hogyoku progress is 0–100. Reiatsu is limited to [0, maxReiatsu], so
            // 150 with a max of 100 is stored as 100, and a negative max stores 0 for both.
            PLAYERS.put(playerId, new RaceData(race, Math.max(0, Math.min(4, evolutionStage)),
                    vastoLordeVariant == 1 ? 1 : 0, Math.max(1, skillLevel),
                    dangaiUnlocked, mugetsu, ichigoVastoLorde, hogyokuFused,
                    Math.max(0, Math.min(100, hogyokuProgress)), Math.max(0, hogyokuStage),
                    Math.max(0, Math.min(maxReiatsu, reiatsu)), Math.max(0, maxReiatsu)));
        } else {
            PLAYERS.remove(playerId);
        }
    }

    public static boolean isHollow(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data != null && "hollow".equals(data.race());
    }

    public static boolean isShinigami(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data != null && "shinigami".equals(data.race());
    }

    public static boolean isSoul(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data != null && "soul".equals(data.race());
    }

    public static boolean isHuman(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data != null && "human".equals(data.race());
    }

    /**
     * The stage checks compare exactly, except Arrancar, which uses >= 4; because stages are
     * clamped to 4, that is in effect also exact.
     */
    public static boolean isGillian(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return isHollow(data) && data.evolutionStage() == 1;
    }

    public static boolean isAdjuchas(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return isHollow(data) && data.evolutionStage() == 2;
    }

    public static boolean isVastoLorde(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return isHollow(data) && data.evolutionStage() == 3;
    }

    public static boolean isArrancar(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return isHollow(data) && data.evolutionStage() >= 4;
    }

    public static boolean isIchigoVastoLorde(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data != null && data.ichigoVastoLorde();
    }

    /**
     * The ichigoVastoLorde flag unlocks zanpakutou abilities even for non-shinigami, because the
     * flag is checked without checking race.
     */
    public static boolean canUseZanpakutouAbilities(UUID playerId) {
        return isShinigami(playerId) || isIchigoVastoLorde(playerId);
    }

    public static int getSkillLevel(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data == null ? 1 : data.skillLevel();
    }

    /**
     * Only hollow and shinigami count here; soul and human players are stored, so
     * hasKnownSpiritualState is true for them, but this returns false.
     */
    public static boolean hasRace(UUID playerId) {
        return isHollow(playerId) || isShinigami(playerId);
    }

    public static boolean hasKnownSpiritualState(UUID playerId) {
        return PLAYERS.containsKey(playerId);
    }

    public static int getReiatsu(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data == null ? 0 : data.reiatsu();
    }

    public static int getMaxReiatsu(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data == null ? 0 : data.maxReiatsu();
    }

    public static boolean isMugetsu(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data != null && data.mugetsu();
    }

    public static boolean isDangaiUnlocked(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data != null && data.dangaiUnlocked();
    }

    public static boolean isHogyokuFused(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data != null && data.hogyokuFused();
    }

    public static int getHogyokuProgress(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data == null ? 0 : data.hogyokuProgress();
    }

    public static int getHogyokuStage(UUID playerId) {
        RaceData data = PLAYERS.get(playerId);
        return data == null ? 0 : data.hogyokuStage();
    }

    /**
     * This overload takes an entry the caller has already looked up, so the stage checks do a
     * single map lookup.
     */
    private static boolean isHollow(RaceData data) {
        return data != null && "hollow".equals(data.race());
    }

    /**
     * Holds one stored snapshot; values reach it only through setRace, so they are already
     * clamped.
     */
    private record RaceData(String race, int evolutionStage, int vastoLordeVariant, int skillLevel,
                             boolean dangaiUnlocked, boolean mugetsu, boolean ichigoVastoLorde,
                             boolean hogyokuFused, int hogyokuProgress, int hogyokuStage, int reiatsu,
                             int maxReiatsu) {
    }
}
