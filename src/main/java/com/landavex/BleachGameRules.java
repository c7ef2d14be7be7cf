/*
 * Declares two boolean game rules as static keys through GameRules.m_46189_, both in the PLAYER
 * category, and gives the config commands static helpers to read and write them. Reads go through
 * a Level's rules, while writes go through the server's rules and pass the server along. The
 * cooldowns rule is built with onCooldownsChanged as its callback, which clears three per-player
 * cooldowns for everyone online. The reiatsu rule has no callback.
 */
package com.landavex;

import com.landavex.item.HollowMaskActivationHandler;
import com.landavex.network.CastGetsugaPacket;
import com.landavex.network.UseSkillPacket;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class BleachGameRules {
    /**
     * The key is created in a static initializer, so the rule exists as soon as this class is
     * loaded, before any getter or setter runs.
     */
    public static final GameRules.Key<GameRules.BooleanValue> COOLDOWNS_ENABLED =
            GameRules.m_46189_("bleachCooldowns", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46252_(true, BleachGameRules::onCooldownsChanged));

    public static final GameRules.Key<GameRules.BooleanValue> REIATSU_COSTS_ENABLED =
            GameRules.m_46189_("bleachReiatsuCosts", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(true));

    private BleachGameRules() {}

    public static void register() {
        // Referencing this class registers the rules during static init.
    }

    public static boolean cooldownsEnabled(Level level) {
        // Reads from the given level's rules, so callers such as the config command pass
        // source.m_81372_().
        return level.m_46469_().m_46207_(COOLDOWNS_ENABLED);
    }

    public static void setCooldownsEnabled(MinecraftServer server, boolean enabled) {
        ((GameRules.BooleanValue) server.m_129900_().m_46170_(COOLDOWNS_ENABLED)).m_46246_(enabled, server);
    }

    public static boolean reiatsuCostsEnabled(Level level) {
        return level.m_46469_().m_46207_(REIATSU_COSTS_ENABLED);
    }

    public static void setReiatsuCostsEnabled(MinecraftServer server, boolean enabled) {
        ((GameRules.BooleanValue) server.m_129900_().m_46170_(REIATSU_COSTS_ENABLED)).m_46246_(enabled, server);
    }

    /**
     * Receives the server and the changed value. When value.m_46223_() is true it returns without
     * touching any player.
     */
    private static void onCooldownsChanged(MinecraftServer server, GameRules.BooleanValue value) {
        if (value.m_46223_()) {
            return;
        }

        // For each online player it clears three independent cooldowns: Getsuga casts, skill use
        // and mask activation. Skipping any one of them would leave that cooldown running.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            CastGetsugaPacket.clearGetsugaCooldown(player);
            UseSkillPacket.clearUseSkillCooldown(player);
            HollowMaskActivationHandler.clearActivateMaskCooldown(player);
        }
    }
}
