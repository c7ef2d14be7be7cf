/*
 * Starts a Host and checks what the mod registers: the items and entity types under bleach_mod,
 * which of those types have default attributes, the network channel's message list, and one
 * command. It also posts a MissingMappingsEvent to check that the old mask id is remapped, and
 * builds the creative tab to check its contents, order and icon. JUnit makes a new instance for
 * each test method, so each test gets its own Host.
 */
package com.landavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.network.BleachNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

import standin.Host;

/** A1-A3: what the mod registers when the loader starts it. */
class BleachModStartTest {
    private final Host host = Host.start();

    @Test
    void startRegistersItemsEntitiesAttributesAndChannel() throws Exception {
        // Every public field of Bleach_mod that holds a RegistryObject is read and resolved with
        // get, which throws if the object was never registered.
        List<RegistryObject<?>> objects = new ArrayList<>();
        for (Field field : Bleach_mod.class.getFields()) {
            if (field.get(null) instanceof RegistryObject<?> object) {
                objects.add(object);
            }
        }
        objects.forEach(RegistryObject::get);
        // 41 items carry the bleach_mod namespace. One of them, BLEACH_LOGO, is kept out of the
        // creative tab, which is why the tab test expects 40.
        assertEquals(41, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.m_135827_().equals("bleach_mod")).count());
        List<EntityType<?>> types = new ArrayList<>();
        BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.m_135827_().equals("bleach_mod"))
            .forEach(id -> types.add(BuiltInRegistries.ENTITY_TYPE.get(id)));
        assertEquals(25, types.size());
        // Of the 25 entity types, 20 must have a default attribute supplier.
        assertEquals(20, types.stream().filter(DefaultAttributes::hasSupplier).count());
        List<Class<?>> messages = BleachNetwork.CHANNEL.messageTypes();
        // The message order is pinned at four positions, so adding, removing or reordering a
        // message changes these indices.
        assertEquals(27, messages.size());
        assertEquals("CastGetsugaPacket", messages.get(0).getSimpleName());
        assertEquals("SyncActivateMaskCooldownPacket", messages.get(5).getSimpleName());
        assertEquals("SoulFocusPacket", messages.get(23).getSimpleName());
        assertEquals("SyncSheathedZanpakutouPacket", messages.get(26).getSimpleName());
        assertTrue(host.run("/bleachlevel set 3").get(0).contains("set to 3"));
    }

    @Test
    void oldHalfHollowMaskIdIsRemappedToHollowMask() {
        ResourceLocation old = Bleach_mod.id("ichigo_half_hollow_mask");
        // The unknown id shows that only the old mask id is remapped: its mapping keeps a null
        // target.
        MissingMappingsEvent event = new MissingMappingsEvent(Registries.f_256913_, List.of(old, Bleach_mod.id("unknown")));
        MinecraftForge.EVENT_BUS.post(event);
        assertSame(Bleach_mod.HOLLOW_MASK.get(), event.getAllMappings().get(0).getTarget());
        assertEquals(null, event.getAllMappings().get(1).getTarget());
    }

    @Test
    void creativeTabListsFortyEntriesInCodedOrder() {
        List<ItemStack> entries = Bleach_mod.BLEACH_TAB.get().buildDisplayItems();
        assertEquals(40, entries.size());
        assertSame(Bleach_mod.ZANGETSU.get(), entries.get(0).m_41720_());
        assertSame(Bleach_mod.YAMAMOTO_SPAWN_EGG.get(), entries.get(39).m_41720_());
        assertFalse(entries.stream().map(ItemStack::m_41720_).collect(Collectors.toSet()).contains(Bleach_mod.BLEACH_LOGO.get()));
        assertSame(Bleach_mod.BLEACH_LOGO.get(), Bleach_mod.BLEACH_TAB.get().getIconItem().m_41720_());
    }
}
