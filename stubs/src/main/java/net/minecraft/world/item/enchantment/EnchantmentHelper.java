// Stand-in for the host class net.minecraft.world.item.enchantment.EnchantmentHelper: only what the mod uses (see README, stubs/).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    private static final String TAG = "Enchantments";

    /**
     * Reads only Enchantments, where the game reads StoredEnchantments for enchanted books.
     */
    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return result;
        }
        ListTag list = tag.m_128437_(TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Enchantment enchantment = Enchantments.byId(entry.m_128461_("id"));
            if (enchantment != null) {
                result.put(enchantment, entry.m_128451_("lvl"));
            }
        }
        return result;
    }

    /**
     * Drops levels of zero or less, which the game keeps, and writes lvl as an int where the game
     * writes a short.
     */
    public static void setEnchantments(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((enchantment, level) -> {
            if (level > 0) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("id", enchantment.getId());
                entry.m_128405_("lvl", level);
                list.add(entry);
            }
        });
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) {
                stack.m_41783_().m_128473_(TAG);
            }
        } else {
            stack.m_41784_().m_128365_(TAG, list);
        }
    }
}
