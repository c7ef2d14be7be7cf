/*
 * Checks the mod's items through a Host server: the attribute bonus of a held blade, the freeze
 * some blades put on targets and who it spares, the Ryujin Jakka staff's form swap, the hollow
 * mask's head slot and curse, and every spawn egg. Tests act through host.run with slash commands
 * and the strings give, use and key, and advance the world with host.tick where an effect only
 * shows on a later tick. hold replaces the main hand outright, and still gives a target that does
 * not move away before the hit.
 */
package com.landavex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import standin.Host;

/** I1-I5: blade attributes, freezing blades, the Ryujin Jakka staff, the hollow mask item, spawn eggs. */
class ItemsTest {
    private final Host host = Host.start();

    @Test
    void bladeInMainHandSetsAttackDamageAndSpeedFromItsTwoNumbers() {
        ServerPlayer player = host.player();
        host.run("give bleach_mod:tensa_zangetsu");
        // Attributes are read only after a tick has passed since the give.
        host.tick(1);
        // The blade's modifier under the item's base attack id is 22 while held, and attack speed
        // reads 2.2 against the player's vanilla base of 4.0.
        assertEquals(22.0D, player.m_21051_(Attributes.f_22281_).m_22111_(Item.f_41374_).m_22218_());
        assertEquals(2.2D, player.m_21133_(Attributes.f_22283_), 1.0E-6D);
        // The same stack moves to the off hand and the main hand is emptied; a tick later the
        // modifier is gone and speed is back to 4.0, so the bonus comes from the main hand only.
        player.m_21008_(InteractionHand.OFF_HAND, player.m_21205_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        host.tick(1);
        assertNull(player.m_21051_(Attributes.f_22281_).m_22111_(Item.f_41374_));
        assertEquals(4.0D, player.m_21133_(Attributes.f_22283_), 1.0E-6D);
    }

    @Test
    void hyorinmaruShikaiFreezesWhatItHits() {
        host.run("/bleachrace shinigami");
        hold(Bleach_mod.HYORINMARU_SHIKAI.get());
        LivingEntity hollow = still("bleach_mod:hollow");
        // The motion set here must read zero after the hit, so the freeze also stops the target in
        // place.
        hollow.m_20334_(0.4D, 0.0D, 0.4D);
        host.player().attack(hollow);
        MobEffectInstance freeze = hollow.m_21124_(MobEffects.f_19597_);
        // The freeze has amplifier 255 and lasts 40 ticks.
        assertEquals(255, freeze.m_19564_());
        assertEquals(40, freeze.m_19557_());
        assertEquals(0.0D, hollow.m_20184_().m_165924_());
    }

    @Test
    void freezeSparesBankaiHoldersAndBladesWithoutAbilities() {
        host.run("/bleachrace shinigami");
        hold(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get());
        LivingEntity guarded = still("bleach_mod:hollow");
        // A bankai Hyorinmaru in the target's off hand spares it: the hit lands, shown by health
        // under the hollow's 30, yet no freeze is applied.
        guarded.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Bleach_mod.HYORINMARU_BANKAI.get()));
        host.player().attack(guarded);
        assertTrue(guarded.m_21223_() < 30.0F, "hit");
        assertNull(guarded.m_21124_(MobEffects.f_19597_));

        // As a hollow-race wielder the player gets no freeze from the same shikai.
        host.run("/bleachrace hollow");
        hold(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get());
        LivingEntity plain = still("bleach_mod:hollow");
        host.player().attack(plain);
        assertTrue(plain.m_21223_() < 30.0F, "hit");
        assertNull(plain.m_21124_(MobEffects.f_19597_));

        host.run("/bleachrace shinigami");
        hold(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
        // Holding a bankai, the player loses both the freeze given here and the 200 value set next
        // within one tick.
        host.player().m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 255, false, true, true));
        host.player().m_146917_(200);
        host.tick(1);
        assertNull(host.player().m_21124_(MobEffects.f_19597_));
        assertEquals(0, host.player().m_146888_());
    }

    @Test
    void ryujinJakkaStaffSwapsToSealedFormTwoAndSneakSwapsBack() {
        host.run("give bleach_mod:ryujin_jakka");
        // The marker written into the stack's tag must read 7 after each swap, so the swap carries
        // the tag data over.
        host.player().m_21205_().m_41784_().m_128405_("Marker", 7);
        host.run("use");
        assertSame(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get(), host.player().m_21205_().m_41720_());
        assertEquals(7, host.player().m_21205_().m_41783_().m_128451_("Marker"));
        // A second plain use keeps sealed form 2; only a use while sneaking goes back.
        host.run("use");
        assertSame(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get(), host.player().m_21205_().m_41720_());
        host.player().setShiftKeyDown(true);
        host.run("use");
        assertSame(Bleach_mod.RYUJIN_JAKKA.get(), host.player().m_21205_().m_41720_());
        assertEquals(7, host.player().m_21205_().m_41783_().m_128451_("Marker"));
    }

    @Test
    void hollowMaskIsWornOnTheHeadAndBoundAtFullMastery() {
        host.run("/bleachrace shinigami");
        // Mastery at max is what lets key N put the mask on.
        host.run("/bleachmask mastery max");
        host.run("key N");
        ItemStack mask = host.player().m_6844_(EquipmentSlot.HEAD);
        assertTrue(mask.m_41720_() instanceof HollowMaskItem);
        // The worn mask carries binding curse at level 1.
        assertEquals(1, mask.getEnchantmentLevel(Enchantments.BINDING_CURSE));

        // Switching to the hollow race puts the race's own mask on the head after one tick, also
        // cursed.
        host.run("/bleachrace hollow");
        host.tick(1);
        ItemStack raceMask = host.player().m_6844_(EquipmentSlot.HEAD);
        assertSame(Bleach_mod.HOLLOW_MASK.get(), raceMask.m_41720_());
        assertEquals(1, raceMask.getEnchantmentLevel(Enchantments.BINDING_CURSE));
    }

    @Test
    void eachSpawnEggSpawnsItsMobAndArmedNpcsComeArmed() {
        // All eggs are used in Hueco Mundo at 0.5, 64, 0.5.
        host.player().m_8999_(host.server.m_129880_(BleachDimensions.HUECO_MUNDO), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        List<String> mobs = List.of("hollow", "hollow_brute", "hollow_stalker", "adjuchas", "vasto_lorde", "gillian",
            "ulquiorra", "ichigo", "rukia", "shinigami", "wandering_soul", "yamamoto");
        for (String mob : mobs) {
            host.run("give bleach_mod:" + mob + "_spawn_egg");
            host.run("use");
            // Each use must empty the held stack.
            assertTrue(host.player().m_21205_().m_41619_(), mob + " egg used up");
            // Mobs from earlier eggs are still around, so the search keeps only this egg's entity
            // type in a box 20 blocks either side of the origin and 0 to 100 high, and expects
            // exactly one.
            List<Entity> spawned = host.player().m_9236_().m_6443_(Entity.class, new AABB(-20, 0, -20, 20, 100, 20),
                e -> e.m_6095_() == BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation("bleach_mod", mob)));
            assertEquals(1, spawned.size(), mob);
            if (mob.equals("shinigami")) {
                // The spawned shinigami comes holding a ZangetsuItem, and Ulquiorra the sealed
                // Murcielago.
                assertTrue(((Mob) spawned.get(0)).m_21205_().m_41720_() instanceof ZangetsuItem, "a sealed sword");
            }
            if (mob.equals("ulquiorra")) {
                assertSame(Bleach_mod.MURCIELAGO_SEALED.get(), ((Mob) spawned.get(0)).m_21205_().m_41720_());
            }
        }
    }

    private void hold(Item item) {
        host.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** A hollow without AI right in front of the player. */
    private LivingEntity still(String id) {
        Mob mob = (Mob) host.summon(id, 1.5D);
        mob.m_21557_(true);
        return mob;
    }
}
