/*
 * Drives the human to soul to Hollow path on death and limits what souls can do. A human's death
 * is cancelled and the player becomes a soul at full health. A soul killed by a Hollow entity,
 * UlquiorraEntity or Hollow player is likewise kept alive as a Hollow, feeding a Hollow player
 * killer. Souls cannot attack, left-click blocks or mine, and mobs other than Hollows and
 * Shinigami types are stopped from targeting them.
 */
package com.landavex.player;

import com.landavex.entity.HollowEntity;
import com.landavex.entity.UlquiorraEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class SoulProgressionHandler {
    private SoulProgressionHandler() {
    }

    /**
     * Runs at HIGHEST so the death is cancelled before lower-priority listeners handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Any death cause turns a human into a soul; the death itself never completes.
        if (PlayerRaceHandler.isHuman(player)) {
            event.setCanceled(true);
            restoreAfterSpiritualTransition(player);
            PlayerRaceHandler.becomeSoul(player);
            player.m_5661_(Component.m_237113_("Your body died. You are now a wandering soul."), false);
            return;
        }

        // A soul killed by anything that is not a Hollow attacker dies normally.
        if (PlayerRaceHandler.isSoul(player) && isHollowAttacker(event.getSource().m_7639_())) {
            event.setCanceled(true);
            if (event.getSource().m_7639_() instanceof ServerPlayer hollowPlayer) {
                // feedFromSoul itself only feeds non-Arrancar Hollows.
                RaceHungerHandler.feedFromSoul(hollowPlayer);
            }
            restoreAfterSpiritualTransition(player);
            PlayerRaceHandler.becomeHollowFromSoul(player);
            player.m_5661_(Component.m_237113_("A Hollow devoured your soul. You have become a Hollow."), false);
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && PlayerRaceHandler.isSoul(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && PlayerRaceHandler.isSoul(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getEntity() instanceof ServerPlayer player && PlayerRaceHandler.isSoul(player)) {
            // A break speed of 0 stops mining progress even where the left-click cancel does not
            // apply.
            event.setNewSpeed(0.0f);
        }
    }

    @SubscribeEvent
    public static void onMobChangesTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        if (!(target instanceof ServerPlayer player) || !PlayerRaceHandler.isSoul(player)) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        // Hollows and Shinigami-type mobs may still target souls; every other mob's new target is
        // refused.
        if (!(mob instanceof HollowEntity) && !SpiritualMobTypes.isShinigami(mob)) {
            event.setCanceled(true);
        }
    }

    private static boolean isHollowAttacker(Entity attacker) {
        return attacker instanceof HollowEntity
                || attacker instanceof UlquiorraEntity
                || (attacker instanceof ServerPlayer player && PlayerRaceHandler.isHollow(player));
    }

    private static void restoreAfterSpiritualTransition(ServerPlayer player) {
        // Full health, fire cleared, 40 ticks of invulnerability and a small upward velocity that
        // replaces any current motion.
        player.m_21153_(player.m_21233_());
        player.m_20095_();
        player.f_19802_ = 40;
        player.m_20334_(0.0, 0.1, 0.0);
    }
}
