/*
 * Travels between the overworld and the two mod dimensions by summoning a portal entity two blocks
 * away and interacting with it. Each trip then checks the dimension, the exact landing position
 * and sample blocks placed by the arrival builders. assertAt compares the host player's level key
 * and position, and assertBlock reports the found state and coordinates when a check fails. The
 * tests cover arrival and return for Senkaimon and Garganta, crossing between the mod dimensions,
 * building only once, a return that steps off water, and Konso taking a soul to Soul Society.
 */
package com.landavex.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import standin.Host;

/** D1, D2: Senkaimon, Garganta and Konso travel, and the builders they run. */
class DimensionTravelTest {
    private final Host host = Host.start();

    private List<String> travel(String portal) {
        // The portal is summoned two blocks off, and the interaction with it does the travel.
        host.summon(portal, 2.0D);
        return host.run("interact " + portal);
    }

    private void assertAt(ResourceKey<Level> dimension, Vec3 position) {
        assertEquals(dimension, host.player().m_9236_().m_46472_());
        assertEquals(position, host.player().m_20182_());
    }

    private static void assertBlock(Block block, ServerLevel level, int x, int y, int z) {
        // The failure message is built lazily, only when the check fails.
        assertTrue(level.m_8055_(new BlockPos(x, y, z)).m_60713_(block), () -> level.m_8055_(new BlockPos(x, y, z)) + " at " + x + "," + y + "," + z);
    }

    @Test
    void senkaimonLandsOnTheSeireiteiPadAndLeadsBackToTheSurface() {
        travel("bleach_mod:senkaimon");
        // The player lands at block centres in x and z, one above the block checked at y 8.
        assertAt(BleachDimensions.SOUL_SOCIETY, new Vec3(0.5D, 9.0D, -39.5D));
        ServerLevel ss = host.player().m_284548_();
        assertBlock(Blocks.f_50714_, ss, 0, 8, 0);
        assertBlock(Blocks.f_50472_, ss, 0, 16, -114);
        assertBlock(Blocks.f_50016_, ss, 0, 9, -114);
        assertBlock(Blocks.f_50470_, ss, 0, 8, -40);
        assertBlock(Blocks.f_50016_, ss, 0, 10, -40);
        // The ponds lie open between the district rows and leave the main road whole.
        for (int side : new int[] {-1, 1}) {
            assertBlock(Blocks.f_49990_, ss, side * 83, 8, side * 31);
            assertBlock(Blocks.f_50016_, ss, side * 83, 9, side * 31);
            assertBlock(Blocks.f_50470_, ss, side * 83, 8, side * 4);
        }

        travel("bleach_mod:senkaimon");
        // The return keeps x and z from Soul Society (0.5, -39.5) and sets y to -60.
        assertAt(Level.f_46428_, new Vec3(0.5D, -60.0D, -39.5D));
    }

    @Test
    void gargantaLandsOnTheDunesAndLeadsBackToTheSurface() {
        travel("bleach_mod:garganta");
        assertAt(BleachDimensions.HUECO_MUNDO, new Vec3(0.5D, 65.0D, 0.5D));
        ServerLevel hm = host.player().m_284548_();
        assertBlock(Blocks.f_152497_, hm, 0, 64, 0);
        assertBlock(Blocks.f_50471_, hm, 10, 64, 0);
        assertBlock(Blocks.f_152497_, hm, 10, 65, 0);
        assertBlock(Blocks.f_50009_, hm, -42, 64, -19);
        assertBlock(Blocks.f_50752_, hm, 0, 48, 0);

        travel("bleach_mod:garganta");
        // Likewise, the Garganta return keeps (0.5, 0.5) and sets y to -60.
        assertAt(Level.f_46428_, new Vec3(0.5D, -60.0D, 0.5D));
    }

    @Test
    void portalsCrossBetweenTheModDimensionsAndBuildOnce() {
        ServerLevel ss = host.server.m_129880_(BleachDimensions.SOUL_SOCIETY);
        // A block placed before the first arrival is cleared by the builder, which shows it runs
        // over what is already there.
        ss.m_7731_(new BlockPos(50, 9, 0), Blocks.f_271170_.m_49966_(), 3);
        travel("bleach_mod:senkaimon");
        assertBlock(Blocks.f_50016_, ss, 50, 9, 0);
        // These edits come after the first build and must survive the next arrival, which shows
        // the builder does not run again.
        ss.m_7731_(new BlockPos(0, 8, 0), Blocks.f_50080_.m_49966_(), 3);
        ss.m_7731_(new BlockPos(1, 10, -40), Blocks.f_50080_.m_49966_(), 3);

        // A Garganta from Soul Society opens into Hueco Mundo, a Senkaimon from there into Soul Society.
        travel("bleach_mod:garganta");
        assertAt(BleachDimensions.HUECO_MUNDO, new Vec3(0.5D, 65.0D, 0.5D));
        travel("bleach_mod:senkaimon");
        assertAt(BleachDimensions.SOUL_SOCIETY, new Vec3(0.5D, 9.0D, -39.5D));
        assertBlock(Blocks.f_50080_, ss, 0, 8, 0);
        assertBlock(Blocks.f_50016_, ss, 1, 10, -40);
    }

    @Test
    void returnAvoidsWaterAndKonsoGuidesASoul() {
        ServerLevel overworld = host.server.m_129783_();
        // With this block at the spot the return would use, the player lands at (-0.5, -0.5)
        // instead, one block lower on both x and z.
        overworld.m_7731_(new BlockPos(0, -60, 0), Blocks.f_49990_.m_49966_(), 3);
        travel("bleach_mod:garganta");
        travel("bleach_mod:garganta");
        assertAt(Level.f_46428_, new Vec3(-0.5D, -60.0D, -0.5D));

        host.player().m_6469_(host.player().m_269291_().m_269425_(), 1000.0F);
        host.summon("bleach_mod:shinigami", 2.0D);
        List<String> told = host.run("interact bleach_mod:shinigami");
        assertAt(BleachDimensions.SOUL_SOCIETY, new Vec3(0.5D, 9.0D, -39.5D));
        assertTrue(told.contains("A Shinigami performed Konso and guided you to Soul Society."), told::toString);
    }
}
