/*
 * Covers the Getsuga Tenshou wave, the thrown Murcielago lance, the Senkaimon and Garganta gates,
 * the Zangetsu spirit and the Kyoka clone. Player-made attacks are fired with host key commands
 * after the race, progress and held item are set up. Targets are AI-less mobs placed at fixed
 * offsets from the player, who faces +z after the teleport at yaw 0. Lifetimes are checked to the
 * tick by looking one tick before and after the limit.
 */
package com.landavex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;
import com.landavex.player.PlayerRaceHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import standin.Host;

/** E10-E13: the Getsuga wave, the Murcielago lance, Senkaimon and Garganta, spirits and the Kyoka clone. */
class PortalAndProjectileTest {
    private final Host host = Host.start();

    @Test
    void getsugaWaveHitsEachLivingEntityInItsPathOnceAndPushesItAlong() {
        awayFromOverworldPopulation();
        host.run("/bleachrace shinigami");
        host.run("/bleachprogress shikai add 5");
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.ZANGETSU_SHIKAI.get()));
        // near and far are on the wave's line at 6 and 14 blocks, aside is 8 blocks off it, and
        // beyond is at 54.
        LivingEntity near = still("bleach_mod:hollow", 0.0D, 6.0D);
        LivingEntity far = still("bleach_mod:hollow", 0.0D, 14.0D);
        LivingEntity aside = still("bleach_mod:hollow", 8.0D, 6.0D);
        LivingEntity beyond = still("bleach_mod:hollow", 0.0D, 54.0D);
        host.run("key Z");
        GetsugaTenshouEntity wave = all(GetsugaTenshouEntity.class).get(0);
        double z = wave.m_20189_();
        host.tick(1);
        // The first tick moves the wave 1.35 blocks, so after 20 ticks it has travelled 27 blocks,
        // past far at 14.
        assertEquals(1.35D, wave.m_20189_() - z, 1.0E-6D, "the wave moves once a tick");
        host.tick(19);
        float hit = 30.0F - near.m_21223_();
        // The hollow started at 30 health; a 12-damage hit reduced by armour leaves a loss above
        // 10 and at most 12.
        assertTrue(hit > 10.0F && hit <= 12.0F, "one 12-damage hit less armour: " + hit);
        // far lost exactly as much as near, so each was struck once.
        assertEquals(30.0F - hit, far.m_21223_());
        assertEquals(30.0F, aside.m_21223_());
        assertTrue(near.m_20189_() > 6.5D && far.m_20189_() > 14.5D, "pushed along the flight");
        // 1 + 19 + 12 makes 32 ticks with the wave still present; the 33rd removes it. At 1.35 a
        // tick that is 43.2 blocks, short of beyond at 54.
        host.tick(12);
        assertFalse(wave.m_213877_());
        host.tick(1);
        assertTrue(wave.m_213877_(), "a shikai wave flies 32 ticks");
        assertEquals(30.0F, beyond.m_21223_(), "out of the wave's reach");
    }

    @Test
    void arrancarThrowsStageTwoLanceThatStrikesWithLightningAndReturnsToHand() {
        arrancarInHuecoMundo();
        // Two evolutions plus the removed mask must leave the player an evolved Arrancar.
        assertTrue(PlayerRaceHandler.isArrancarEvolved(host.player()));
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()));
        LivingEntity struck = still("bleach_mod:hollow_brute", 0.0D, 10.0D);
        LivingEntity bystander = still("bleach_mod:hollow_brute", 3.0D, 10.0D);
        host.run("key C");
        // Throwing empties the main hand.
        assertTrue(host.player().m_21205_().m_41619_(), "thrown");
        host.tick(3);
        assertFalse(all(LightningBolt.class).isEmpty(), "stage 2 lightning");
        // struck takes the lance and the blast, the bystander 3 blocks aside only the blast, so
        // struck ends lower and both lose health.
        assertTrue(struck.m_21223_() < bystander.m_21223_() && bystander.m_21223_() < 60.0F,
            "lance and blast " + struck.m_21223_() + ", blast alone " + bystander.m_21223_());
        // Waits up to 60 ticks for the lance to come back into the empty hand.
        for (int t = 0; t < 60 && host.player().m_21205_().m_41619_(); t++) {
            host.tick(1);
        }
        assertSame(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get(), host.player().m_21205_().m_41720_());
        assertTrue(all(MurcielagoLanceEntity.class).isEmpty());
    }

    @Test
    void stageTwoLanceStrikesAWallOnceAndFliesBackThroughIt() {
        arrancarInHuecoMundo();
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()));
        BlockPos front = host.player().m_20183_();
        // A 5-wide, 6-high wall of blocks 8 blocks in front of the player.
        for (int x = -2; x <= 2; x++) {
            for (int y = -1; y <= 4; y++) {
                host.player().m_9236_().m_7731_(front.m_7918_(x, y, 8), Blocks.f_50080_.m_49966_(), 3);
            }
        }
        host.run("key C");
        Set<Integer> bolts = new HashSet<>();
        for (int t = 0; t < 12; t++) {
            host.tick(1);
            // Bolts are counted by entity id, so a bolt seen on several ticks counts once.
            all(LightningBolt.class).forEach(bolt -> bolts.add(bolt.m_19879_()));
        }
        assertEquals(1, bolts.size(), "one strike at the wall, none on the way back");
    }

    @Test
    void gatesTakeNoDamageVanishAfterTwoHundredTicksAndCarryThePlayer() {
        Entity senkaimon = host.summon("bleach_mod:senkaimon", 3.0D);
        Entity garganta = host.summon("bleach_mod:garganta", 3.0D);
        // Both gates refuse damage, from a player and from another source alike.
        assertFalse(senkaimon.m_6469_(host.player().m_269291_().m_269075_(host.player()), 100.0F));
        assertFalse(garganta.m_6469_(garganta.m_269291_().m_269425_(), 100.0F));
        // Alive after 199 ticks and removed at 200.
        host.tick(199);
        assertFalse(senkaimon.m_213877_() || garganta.m_213877_());
        host.tick(1);
        assertTrue(senkaimon.m_213877_() && garganta.m_213877_());
        host.summon("bleach_mod:garganta", 3.0D);
        // Interacting with the garganta moves the player into Hueco Mundo.
        host.run("interact bleach_mod:garganta");
        assertEquals(BleachDimensions.HUECO_MUNDO, host.player().m_9236_().m_46472_());
    }

    @Test
    void spiritFacesItsViewerAndVanishesAfterSixtyTicks() {
        ZangetsuSpiritEntity spirit = (ZangetsuSpiritEntity) host.summon("bleach_mod:zangetsu_spirit", 3.0D);
        spirit.setViewer(host.player().m_20148_());
        // Moves the player 3 blocks east of the spirit at its own z, so facing the viewer means a
        // yaw of -90.
        host.player().m_6034_(host.player().m_20185_() + 3.0D, host.player().m_20186_(), spirit.m_20189_());
        host.tick(1);
        assertEquals(-90.0F, spirit.m_146908_(), 1.0F, "faces east, towards the viewer");
        // 1 + 58 = 59 ticks still present; the 60th removes it.
        host.tick(58);
        assertFalse(spirit.m_213877_());
        host.tick(1);
        assertTrue(spirit.m_213877_());
    }

    @Test
    void kyokaCloneVanishesAfterSixtyTicksOnlyInASpiritScene() {
        KyokaPlayerCloneEntity scene = (KyokaPlayerCloneEntity) host.summon("bleach_mod:kyoka_player_clone", 3.0D);
        scene.setOwner(host.player().m_20148_(), "Player");
        scene.setSpiritScene(true);
        // Same owner but not a spirit scene, so it serves as the control that stays.
        KyokaPlayerCloneEntity decoy = (KyokaPlayerCloneEntity) host.summon("bleach_mod:kyoka_player_clone", 5.0D);
        decoy.setOwner(host.player().m_20148_(), "Player");
        host.tick(1);
        // The owner is behind the clone on z, so facing it is a yaw of about ±180.
        assertEquals(180.0F, Math.abs(scene.m_146908_()), 1.0F, "faces its owner");
        host.tick(60);
        assertTrue(scene.m_213877_());
        assertFalse(decoy.m_213877_());
    }

    /** A hollow evolved twice whose Adjuchas mask is taken off, which makes it an Arrancar, in Hueco Mundo. */
    private void arrancarInHuecoMundo() {
        awayFromOverworldPopulation();
        host.run("/bleachrace hollow");
        for (int stage = 0; stage < 2; stage++) {
            // Each round maxes progression and then evolves, so two rounds take the hollow through
            // two stages.
            host.run("/bleachrace progression max");
            PlayerRaceHandler.evolve(host.player());
        }
        host.tick(1);
        // Clearing the head slot removes the mask; the tick after applies the change.
        host.player().m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.tick(1);
    }

    private void awayFromOverworldPopulation() {
        host.player().m_8999_(host.server.m_129880_(BleachDimensions.HUECO_MUNDO), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
    }

    /** A mob without AI at (x, z) from the player. */
    private LivingEntity still(String id, double x, double z) {
        Mob mob = (Mob) host.summon(id, 1.0D);
        // Summoned 1 block out and then moved to (x, z) from the player at the summoned height.
        mob.m_6034_(host.player().m_20185_() + x, mob.m_20186_(), host.player().m_20189_() + z);
        mob.m_21557_(true);
        return mob;
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // Searches around the world origin and skips removed entities.
        return host.player().m_9236_().m_6443_(type, new AABB(-500, -100, -500, 500, 400, 500), e -> !e.m_213877_());
    }
}
