// Stand-in for the host class net.minecraft.world.item.enchantment.Enchantments: only what the mod uses (see README, stubs/).
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;

public class Enchantments {
    private static final Map<String, Enchantment> BY_ID = new HashMap<>();

    public static final Enchantment BINDING_CURSE = register("minecraft:binding_curse");

    private static Enchantment register(String id) {
        Enchantment enchantment = new Enchantment(id);
        BY_ID.put(id, enchantment);
        return enchantment;
    }

    public static Enchantment byId(String id) {
        return BY_ID.get(id);
    }
}
