/*
 * Defines a named Shinigami NPC that gives Shinigami-race players 10 Reishi Steaks per claim, with
 * a two-minute cooldown per player. The cooldown is kept as an absolute game time in each player's
 * persistent data, so it belongs to the player, not to this NPC, and is shared by every
 * distributor. Players who are not Shinigami, off-hand clicks and all client-side handling fall
 * through to the parent class or a plain success result. Its goal list keeps only floating,
 * wandering and looking.
 */
package com.landavex.entity;

import com.landavex.player.PlayerRaceHandler;
import com.landavex.player.RaceHungerHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class DistributorShinigamiEntity extends ShinigamiEntity {
    /**
     * 20 ticks * 60 seconds * 2 = 2400 ticks, two minutes.
     */
    private static final long CLAIM_COOLDOWN_TICKS = 20L * 60L * 2L;

    public DistributorShinigamiEntity(EntityType<? extends DistributorShinigamiEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Distributor Shinigami"));
        this.m_20340_(true);
    }

    /**
     * Overrides the parent's goal setup, so only these four passive goals are registered and none
     * that target anything.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.75D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand clicks go to the parent so one click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return super.m_6071_(player, hand);
        }
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer && PlayerRaceHandler.isShinigami(serverPlayer)) {
            // Time is read from one server-wide level, so the cooldown keeps counting the same way
            // in any dimension the player is in.
            long gameTime = serverPlayer.m_284548_().m_7654_().m_129783_().m_46467_();
            // A player who has never claimed has no tag, which reads as 0, so the first claim
            // always passes.
            long nextClaim = serverPlayer.getPersistentData().m_128454_("BleachNextReishiSteakClaim");
            if (gameTime < nextClaim) {
                // Round the remaining ticks up to whole seconds
                long remainingSeconds = (nextClaim - gameTime + 19L) / 20L;
                serverPlayer.m_5661_(Component.m_237113_("Reishi Steaks available in " + remainingSeconds + "s."), true);
                return InteractionResult.CONSUME;
            }

            ItemStack steaks = RaceHungerHandler.createReishiSteaks(10);
            // If the inventory could not take all the steaks, whatever is left in the stack is
            // dropped at the player instead of lost.
            if (!serverPlayer.m_150109_().m_36054_(steaks) && !steaks.m_41619_()) {
                serverPlayer.m_36176_(steaks, false);
            }
            // The cooldown is set only after a successful claim, so refused attempts do not push
            // it back.
            serverPlayer.getPersistentData().m_128356_("BleachNextReishiSteakClaim", gameTime + CLAIM_COOLDOWN_TICKS);
            serverPlayer.m_5661_(Component.m_237113_("Received 10 Reishi Steaks."), true);
            serverPlayer.m_9236_().m_5594_(null, serverPlayer.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.7F, 1.0F);
            return InteractionResult.CONSUME;
        }

        return super.m_6071_(player, hand);
    }
}
