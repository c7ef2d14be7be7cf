/*
 * Drives the /bleachfx command through a Host server and checks both its chat replies and the
 * particles the server level records as sent. Every command goes through run, which empties the
 * recorded particle list first, so each particle assertion sees only the last command's output.
 * Particle positions are measured against the player's view with ahead. One case instead issues
 * the command from a fixed point with no player, to see how the effect is aimed there.
 */
package com.landavex.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerLevel.SentParticle;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import standin.Host;

/** C8, C10, F1: /bleachfx with the built-in presets and a custom effect from the test data pack (data/bleach_test/bleach_fx). */
class BleachFxTest {
    /**
     * JUnit builds a new instance for each test method by default, so every test starts with its
     * own Host and level.
     */
    private final Host host = Host.start();
    private final ServerLevel level = host.player().m_284548_();

    private List<String> run(String command) {
        // Clearing before the command, not after, keeps the particles of this command available
        // for the test to inspect.
        level.particles.clear();
        return host.run(command);
    }

    /** How far ahead of the player's eyes, along the look, the particle was sent. */
    private double ahead(SentParticle p) {
        Vec3 eye = host.player().m_146892_();
        // Projects the offset from the eye position onto the look direction, so a particle 2
        // blocks straight ahead and 0.5 off to the side still reads 2.0.
        return new Vec3(p.x(), p.y(), p.z()).m_82546_(eye).m_82526_(host.player().m_20154_());
    }

    @Test
    void fxCommandListsPresetsPlaysThemAndRefusesUnknownIds() {
        List<String> list = run("/bleachfx list");
        // The reply has two lines: the built-in presets, of which only the start and end are
        // pinned, then the effects loaded from the data pack.
        assertEquals(2, list.size());
        assertTrue(list.get(0).startsWith("Bleach FX presets: getsuga (Getsuga Tenshou), tensa_getsuga (Tensa Getsuga Tenshou), "));
        assertTrue(list.get(0).endsWith(", cero_small (Small Cero), bankai (Bankai Release)"));
        assertEquals("Custom Bleach FX: test_ring (Test Ring)", list.get(1));
        // Preview defaults to scale 1.0 and intensity 1.0 when neither is given.
        assertEquals(List.of("Bleach FX preview: getsuga scale=1.0 intensity=1.0"), run("/bleachfx preview getsuga"));
        assertTrue(!level.particles.isEmpty());
        assertEquals(List.of("Unknown particle preset: nope"), run("/bleachfx trail nope"));
        // The optional arguments are scale, then intensity; scale is capped at 6.0 and intensity
        // floored at 0.15, and the argument parser's own message comes back.
        assertEquals(List.of("Float must not be more than 6.0, found 9.0"), run("/bleachfx preview getsuga 9"));
        assertEquals(List.of("Float must not be less than 0.15, found 0.1"), run("/bleachfx preview getsuga 1 0.1"));
        // Since run clears the list, this shows only that the last, rejected command sent nothing.
        assertTrue(level.particles.isEmpty());
    }

    @Test
    void customFxFromDataPackIsPlayedInFrontOfThePlayer() {
        assertEquals(List.of("Bleach FX custom preview: test_ring scale=1.0 intensity=1.0"), run("/bleachfx preview test_ring"));
        // test_ring sends 8 particles, all exactly 2 blocks along the look; the first sits 0.5
        // from the point 2 ahead, so the ring has radius 0.5 around that point.
        assertEquals(8, level.particles.size());
        for (SentParticle p : level.particles) {
            assertEquals(ParticleTypes.f_123810_, p.type());
            assertEquals(2.0D, ahead(p), 1.0E-6);
        }
        Vec3 centre = host.player().m_146892_().m_82549_(host.player().m_20154_().m_82490_(2.0D));
        SentParticle first = level.particles.get(0);
        assertEquals(0.5D, new Vec3(first.x(), first.y(), first.z()).m_82546_(centre).m_82553_(), 1.0E-6);
        // broken_fx is not in the library, and the command answers for it as for any unknown id.
        assertTrue(BleachCustomFxLibrary.byId("broken_fx").isEmpty());
        assertEquals(List.of("Unknown particle preset: broken_fx"), run("/bleachfx preview broken_fx"));
    }

    @Test
    void presetsAndEmittersSendTheirParticlesFromTheServer() {
        run("/bleachfx preview getsuga");
        // One getsuga preview sends 5 * 54 + 11 + 36 + 30 + 1 = 348 particle calls, none within 1
        // block of the eye along the look.
        assertEquals(5 * 54 + 11 + 36 + 30 + 1, level.particles.size());
        assertTrue(level.particles.stream().allMatch(p -> ahead(p) > 1.0D));

        run("/bleachfx impact kido 2");
        // At scale 2 the kido impact first sends three calls with counts 28, 18 and 1, followed by
        // 18 shards.
        assertEquals(List.of(28, 18, 1), level.particles.subList(0, 3).stream().map(SentParticle::count).toList());
        assertEquals(ParticleTypes.f_123747_, level.particles.get(2).type());
        List<SentParticle> shards = level.particles.subList(3, level.particles.size());
        assertEquals(18, shards.size());
        // Count 0 is the vanilla form that sends one particle with its offsets taken as a
        // direction scaled by speed, here 0.36.
        assertTrue(shards.stream().allMatch(p -> p.type() == ParticleTypes.f_123810_ && p.count() == 0 && Math.abs(p.speed() - 0.36D) < 1.0E-6));
    }

    @Test
    void presetIdsIgnoreCaseCustomTrailsAreLighterAndTheConsoleAimsAlongZ() {
        assertEquals(List.of("Bleach FX preview: getsuga scale=1.0 intensity=1.0"), run("/bleachfx preview GETSUGA"));
        // Custom ids are matched exactly as written, unlike preset ids.
        assertEquals(List.of("Unknown particle preset: TEST_RING"), run("/bleachfx preview TEST_RING"));
        // For a custom trail an intensity of 2 is reported as 0.9, and the trail sends 7 particles
        // against the preview's 8.
        assertEquals(List.of("Bleach FX custom trail: test_ring scale=1.0 intensity=0.9"), run("/bleachfx trail test_ring 1 2"));
        assertEquals(7, level.particles.size());

        List<String> said = new ArrayList<>();
        Vec3 at = new Vec3(10.0D, 70.0D, -4.0D);
        level.particles.clear();
        // A command source placed at the point at with no player, whose messages are gathered into
        // said.
        host.commands.performPrefixedCommand(new CommandSourceStack(c -> said.add(c.getString()), null, level, host.server, at, 4),
            "/bleachfx impact test_ring");
        assertEquals(List.of("Bleach FX custom impact: test_ring scale=1.0 intensity=1.0"), said);
        assertEquals(8, level.particles.size());
        // With no player look to follow, all 8 particles lie in the plane z = -4, at least 0.49
        // from the source in x and y, so the ring faces along z.
        assertTrue(level.particles.stream().allMatch(p -> Math.abs(p.z() - at.f_82481_) < 1.0E-9 && Math.hypot(p.x() - at.f_82479_, p.y() - at.f_82480_) > 0.49D));
    }
}
