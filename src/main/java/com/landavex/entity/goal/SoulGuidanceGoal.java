/*
 * Makes a mob find the nearest soul-race player who is not already in Soul Society, walk to that
 * player, and once close swing its main hand and send the player there through BleachDimensions.
 * m_8036_ picks the target and stores it in soul. m_8045_ rechecks that target on every call.
 * m_8037_ either paths toward it or completes the transfer, and m_8041_ clears it. The goal claims
 * the MOVE and LOOK flags.
 */
package com.landavex.entity.goal;

import com.landavex.dimension.BleachDimensions;
import com.landavex.player.PlayerRaceHandler;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public final class SoulGuidanceGoal extends Goal {

    private final Mob shinigami;
    private final double speed;
    private final double range;
    private ServerPlayer soul;

    public SoulGuidanceGoal(Mob shinigami, double speed, double range) {
        this.shinigami = shinigami;
        this.speed = speed;
        this.range = range;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // A mob already standing in Soul Society never picks a target, and any earlier target is
        // dropped.
        if (this.shinigami.m_9236_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY)) {
            this.soul = null;
            return false;
        }

        // Searches players inside the mob's bounding box grown by range and filtered by canGuide,
        // and keeps the one with the smallest m_20280_ value; the result is null when nobody
        // matches.
        this.soul = this.shinigami.m_9236_()
                .m_6443_(ServerPlayer.class, this.shinigami.m_20191_().m_82400_(this.range), this::canGuide)
                .stream()
                .min(Comparator.comparingDouble(this.shinigami::m_20280_))
                .orElse(null);
        return this.soul != null;
    }

    @Override
    public boolean m_8045_() {
        // With a range of 16, the last test allows an m_20280_ value up to 256, which is range
        // squared.
        return this.soul != null
                && this.soul.m_6084_()
                && canGuide(this.soul)
                && this.shinigami.m_20280_(this.soul) <= this.range * this.range;
    }

    @Override
    public void m_8037_() {
        this.shinigami.m_21563_().m_24960_(this.soul, 30.0F, 30.0F);
        // Above a value of 3.0 the mob keeps pathing toward the player at speed on every call; at
        // or below it, the transfer happens.
        if (this.shinigami.m_20280_(this.soul) > 3.0D) {
            this.shinigami.m_21573_().m_5624_(this.soul, this.speed);
            return;
        }

        this.shinigami.m_21573_().m_26573_();
        this.shinigami.m_21011_(InteractionHand.MAIN_HAND, true);
        BleachDimensions.teleportSoulToSociety(this.soul);
        // Clearing soul makes the next m_8045_ check return false instead of acting on a player
        // who has already been sent away.
        this.soul = null;
    }

    @Override
    public void m_8041_() {
        this.soul = null;
    }

    /**
     * Used both as the search filter and in every recheck, so a player who stops counting as a
     * soul or reaches Soul Society is dropped as a target.
     */
    private boolean canGuide(ServerPlayer player) {
        return PlayerRaceHandler.isSoul(player) && !player.m_9236_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY);
    }
}
