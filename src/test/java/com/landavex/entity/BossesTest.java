/*
 * Runs the Ulquiorra, Ichigo, Rukia and Yamamoto bosses on a live host, tick by tick, and checks
 * their form stages, held blades, health resets, projectiles and special attacks. Each test moves
 * the player or sets a race and level, summons mobs, sets health directly and then ticks or polls
 * until an effect shows. The aside and still helpers place fighters 30 blocks beside the player,
 * still also turning their AI off, so a fight does not reach the player. waitFor ticks one at a
 * time until a condition holds or its budget runs out, and all and count read the results back
 * from the world and the player's inventory.
 */
package com.landavex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import standin.Host;

/** E6-E9: the Ulquiorra, Ichigo, Rukia and Yamamoto bosses. */
class BossesTest {
    /**
     * JUnit builds a new test instance per method by default, so each test gets its own host and
     * no race, level or world setting carries over.
     */
    private final Host host = Host.start();

    @Test
    void ulquiorraSpawnsWithMurcielagoAndFightsThroughItsStages() {
        // Comes first so every mob below is summoned around the player in Hueco Mundo rather than
        // among overworld mobs.
        awayFromOverworldPopulation();
        UlquiorraEntity ulquiorra = (UlquiorraEntity) aside("bleach_mod:ulquiorra", 10.0D);
        assertHolds(Bleach_mod.MURCIELAGO_SEALED.get(), ulquiorra);
        LivingEntity target = still("bleach_mod:ichigo", 4.0D);
        // The target has no AI, so only Ulquiorra's stage 0 attack can bring its health under 520
        // within the 200-tick budget.
        assertTrue(waitFor(200, () -> target.m_21223_() < 520.0F), "stage 0 cero");
        // A stage change shows only after a tick, hence the single tick before reading the stage.
        ulquiorra.m_21153_(450.0F);
        host.tick(1);
        assertEquals(1, ulquiorra.getFormStage());
        assertHolds(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get(), ulquiorra);
        // Captured after the stage change, so the 40-tick check counts only the lunge's damage and
        // not the earlier cero.
        float afterCero = target.m_21223_();
        assertTrue(waitFor(40, () -> target.m_21223_() < afterCero), "lunge");
        assertTrue(waitFor(200, () -> !all(MurcielagoLanceEntity.class).isEmpty()), "lance");
        ulquiorra.m_21153_(200.0F);
        host.tick(1);
        assertEquals(2, ulquiorra.getFormStage());
        // Entering stage 2 resets health to 300, above the 200 just set.
        assertEquals(300.0F, ulquiorra.m_21223_());
        assertHolds(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get(), ulquiorra);
    }

    @Test
    void bossStagesRiseOnlyAndABigDropSkipsToTheLastButYamamotoNeverSkips() {
        // Summoned 30 blocks out so nothing nearby interferes; AI stays on.
        UlquiorraEntity ulquiorra = (UlquiorraEntity) host.summon("bleach_mod:ulquiorra", 30.0D);
        // From stage 0, health 240 lands directly on stage 2 in one tick, skipping stage 1.
        ulquiorra.m_21153_(240.0F);
        host.tick(1);
        assertEquals(2, ulquiorra.getFormStage());
        // Raising health back to 600 leaves the stage at 2, so stages only rise.
        ulquiorra.m_21153_(600.0F);
        host.tick(1);
        assertEquals(2, ulquiorra.getFormStage());
        assertEquals(28.0D, ulquiorra.m_21133_(Attributes.f_22284_));

        // Yamamoto, by contrast, climbs one stage per tick even from a single drop to 200.
        YamamotoEntity yamamoto = (YamamotoEntity) host.summon("bleach_mod:yamamoto", 30.0D);
        yamamoto.m_21153_(200.0F);
        host.tick(1);
        assertEquals(1, yamamoto.getFormStage());
        assertHolds(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get(), yamamoto);
        host.tick(1);
        assertEquals(2, yamamoto.getFormStage());
        assertHolds(Bleach_mod.RYUJIN_JAKKA_BANKAI.get(), yamamoto);
    }

    @Test
    void ichigoReleasesBankaiThenHisMaskAndSurvivesOneLethalHitAsVastoLorde() {
        awayFromOverworldPopulation();
        IchigoEntity ichigo = (IchigoEntity) aside("bleach_mod:ichigo", 10.0D);
        LivingEntity target = still("bleach_mod:vasto_lorde", 4.0D);
        // One tick is enough for Ichigo to take up his shikai blade.
        host.tick(1);
        assertHolds(Bleach_mod.ZANGETSU_SHIKAI.get(), ichigo);
        assertTrue(waitFor(200, () -> !all(GetsugaTenshouEntity.class).isEmpty()), "getsuga wave");
        // The wave must have appeared first; the 40-tick window then covers its flight to the
        // target 6 blocks along.
        assertTrue(waitFor(40, () -> target.m_21223_() < 480.0F), "wave hit");
        ichigo.m_21153_(260.0F);
        host.tick(1);
        assertTrue(ichigo.isBankai());
        assertHolds(Bleach_mod.TENSA_ZANGETSU.get(), ichigo);
        // At health 100 the mask stage (2) starts and health is put back to 260.
        ichigo.m_21153_(100.0F);
        host.tick(1);
        assertEquals(2, ichigo.getFormStage());
        assertEquals(260.0F, ichigo.m_21223_());

        // A 1,000,000-point hit does not kill him: it switches on the Vasto Lorde form, keeps
        // health at 260 and raises the attribute to 30.
        ichigo.m_6469_(ichigo.m_269291_().m_269425_(), 1.0E6F);
        assertTrue(ichigo.m_6084_());
        assertTrue(ichigo.isVastoLordeForm());
        assertEquals(260.0F, ichigo.m_21223_());
        assertEquals(30.0D, ichigo.m_21133_(Attributes.f_22284_));
        // After 1200 ticks the form has ended and the attribute reads 24.
        host.tick(1200);
        assertFalse(ichigo.isVastoLordeForm());
        assertEquals(24.0D, ichigo.m_21133_(Attributes.f_22284_));
        ichigo.f_19802_ = 0;
        // The same lethal hit now kills him, because the form is granted only once.
        ichigo.m_6469_(ichigo.m_269291_().m_269425_(), 1.0E6F);
        assertFalse(ichigo.m_6084_(), "the overlay comes only once");
    }

    @Test
    void levelFortyFiveShinigamiExtractsHogyokuFromWeakenedRukiaOnce() {
        awayFromOverworldPopulation();
        // Level 45 is the lowest the refusal test shows extraction succeeding at.
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 45");
        RukiaEntity rukia = (RukiaEntity) host.summon("bleach_mod:rukia", 2.0D);
        // Health 30 is the highest value that allows extraction; at 31 the interaction returns no
        // message.
        rukia.m_21153_(30.0F);
        // The interaction must yield exactly this one action bar message.
        assertEquals(List.of("[action bar] You extracted the Hogyoku from Rukia."), host.run("interact bleach_mod:rukia"));
        assertEquals(1, count(Bleach_mod.HOGYOKU_SEALED.get()));
        // Extraction alone leaves her at stage 0; stage 1 shows only after 600 ticks.
        assertEquals(0, rukia.getFormStage());
        host.tick(600);
        assertEquals(1, rukia.getFormStage());
        assertEquals(List.of("[action bar] The Hogyoku has already been taken from this Rukia."), host.run("interact bleach_mod:rukia"));
        // From this low health a one-point hit moves her on to stage 2.
        rukia.m_6469_(rukia.m_269291_().m_269425_(), 1.0F);
        assertEquals(2, rukia.getFormStage());
    }

    @Test
    void hogyokuExtractionRefusalsAndTheWorldRule() {
        host.run("/bleachrace shinigami");
        host.run("/bleachlevel set 44");
        RukiaEntity first = (RukiaEntity) host.summon("bleach_mod:rukia", 2.0D);
        // At 31 health she is not weak enough, and the refusal is silent.
        first.m_21153_(31.0F);
        assertEquals(List.of(), host.run("interact bleach_mod:rukia"));
        first.m_21153_(30.0F);
        // At 30 health but level 44 the level requirement is the reason given.
        assertEquals(List.of("[action bar] You need Bleach level 45 to extract the Hogyoku."), host.run("interact bleach_mod:rukia"));
        host.run("/bleachlevel set 45");
        host.run("interact bleach_mod:rukia");
        // With the first Rukia gone, the next refusal must come from the world-wide rule and not
        // from her own flag.
        first.m_146870_();
        ((LivingEntity) host.summon("bleach_mod:rukia", 2.0D)).m_21153_(30.0F);
        assertEquals(List.of("[action bar] The Hogyoku has already been taken in this world."), host.run("interact bleach_mod:rukia"));
        // Turning the world rule off lets a second Hogyoku be taken, so the inventory holds two.
        host.run("/bleachconfig unique-hogyoku-owner false");
        assertEquals(List.of("[action bar] You extracted the Hogyoku from Rukia."), host.run("interact bleach_mod:rukia"));
        assertEquals(2, count(Bleach_mod.HOGYOKU_SEALED.get()));
    }

    @Test
    void releasedRukiaFreezesWhatSheHits() {
        awayFromOverworldPopulation();
        RukiaEntity rukia = (RukiaEntity) aside("bleach_mod:rukia", 6.0D);
        LivingEntity target = still("bleach_mod:vasto_lorde", 4.0D);
        // Health 150 is low enough for Rukia to release her shikai on the next tick.
        rukia.m_21153_(150.0F);
        host.tick(1);
        assertHolds(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get(), rukia);
        assertTrue(waitFor(200, () -> target.m_21023_(MobEffects.f_19597_)), "slowed");
        // Besides the slowness effect, the target's freeze counter must reach the level this
        // assertion treats as frozen.
        assertTrue(target.m_146888_() >= target.m_146891_(), "frozen");
    }

    @Test
    void yamamotoDrawsHisBladeInCombatAndBurnsHisTargetsInBankai() {
        awayFromOverworldPopulation();
        YamamotoEntity yamamoto = (YamamotoEntity) aside("bleach_mod:yamamoto", 10.0D);
        // While no target is near, Yamamoto holds the sheathed Ryujin Jakka.
        host.tick(1);
        assertHolds(Bleach_mod.RYUJIN_JAKKA.get(), yamamoto);
        LivingEntity target = still("bleach_mod:vasto_lorde", 4.0D);
        // Once the still target is 6 blocks from him he switches to the drawn blade within 200
        // ticks.
        assertTrue(waitFor(200, () -> yamamoto.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())), "drawn");
        yamamoto.m_21153_(240.0F);
        // Two ticks because Yamamoto moves up one stage per tick: 0 to 1 to 2.
        host.tick(2);
        assertTrue(yamamoto.isBankai());
        assertTrue(waitFor(60, () -> target.m_21223_() < 480.0F && target.isOnFire()), "burnt");
    }

    @Test
    void yamamotoKeepsHisDrawnBladeForSixtyTicksAfterCombat() {
        awayFromOverworldPopulation();
        YamamotoEntity yamamoto = (YamamotoEntity) aside("bleach_mod:yamamoto", 10.0D);
        LivingEntity target = still("bleach_mod:vasto_lorde", 4.0D);
        assertTrue(waitFor(200, () -> yamamoto.m_21205_().m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())), "drawn");
        target.m_146870_();
        // 50 ticks after the target is gone he still holds the drawn blade, and 15 ticks later (65
        // in all) he has sheathed it, so the switch back falls between those two points.
        host.tick(50);
        assertHolds(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get(), yamamoto);
        host.tick(15);
        assertHolds(Bleach_mod.RYUJIN_JAKKA.get(), yamamoto);
    }

    @Test
    void zankaSouthCallsMinamiWarriorsThatServeTheirTargetForTwelveSeconds() {
        awayFromOverworldPopulation();
        // Both have no AI, so Yamamoto gets his target set directly after entering bankai.
        YamamotoEntity yamamoto = (YamamotoEntity) still("bleach_mod:yamamoto", 10.0D);
        LivingEntity target = still("bleach_mod:vasto_lorde", 4.0D);
        yamamoto.m_21153_(240.0F);
        host.tick(2);
        yamamoto.m_6710_(target);
        assertTrue(waitFor(400, () -> !all(WitherSkeleton.class).isEmpty()), "Zanka South");
        List<WitherSkeleton> minami = all(WitherSkeleton.class);
        // The call summons more than one and at most eight wither skeletons.
        assertTrue(minami.size() > 1 && minami.size() <= 8, minami.size() + " warriors");
        assertEquals("Zanka no Tachi, Minami", minami.get(0).getCustomName().getString());
        assertSame(target, minami.get(0).m_5448_());
        // 240 ticks, twelve seconds at 20 ticks per second, after which every summoned warrior is
        // gone.
        host.tick(240);
        assertTrue(all(WitherSkeleton.class).isEmpty());
    }

    private void awayFromOverworldPopulation() {
        host.player().m_8999_(host.server.m_129880_(BleachDimensions.HUECO_MUNDO), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
    }

    /** Summons a mob 30 blocks to the player's side, `z` blocks along, so that no fight reaches the player. */
    private Entity aside(String id, double z) {
        // Summoned first and then moved 30 blocks along x and z blocks along z from the player,
        // keeping the summoned height.
        Entity entity = host.summon(id, 1.0D);
        entity.m_6034_(host.player().m_20185_() + 30.0D, entity.m_20186_(), host.player().m_20189_() + z);
        return entity;
    }

    /** A mob set aside without AI: it neither moves nor fights back. */
    private LivingEntity still(String id, double z) {
        // The id must name a Mob, or the cast throws.
        Mob mob = (Mob) aside(id, z);
        mob.m_21557_(true);
        return mob;
    }

    /**
     * The condition is checked before each tick, so at most ticks ticks run; if it already holds,
     * none run. The result is a final check, so a condition that comes true on the last tick still
     * passes.
     */
    private boolean waitFor(int ticks, BooleanSupplier condition) {
        for (int t = 0; t < ticks && !condition.getAsBoolean(); t++) {
            host.tick(1);
        }
        return condition.getAsBoolean();
    }

    private static void assertHolds(Item item, LivingEntity entity) {
        // The message shows the stack actually held when the item differs.
        assertSame(item, entity.m_21205_().m_41720_(), entity.m_21205_().toString());
    }

    private int count(Item item) {
        int count = 0;
        // Adds up stack sizes over every inventory slot that holds the item, so split stacks are
        // all counted.
        for (int slot = 0; slot < host.player().m_150109_().m_6643_(); slot++) {
            if (host.player().m_150109_().m_8020_(slot).m_150930_(item)) {
                count += host.player().m_150109_().m_8020_(slot).m_41613_();
            }
        }
        return count;
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // The box spans 500 blocks around the world origin, not the player, and leaves out removed
        // entities.
        return host.player().m_9236_().m_6443_(type, new AABB(-500, -100, -500, 500, 400, 500), e -> !e.m_213877_());
    }
}
