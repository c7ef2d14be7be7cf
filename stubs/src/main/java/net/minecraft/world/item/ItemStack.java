// Stand-in for the host class net.minecraft.world.item.ItemStack: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    public static final ItemStack f_41583_ = EMPTY;

    private final Item item;
    private int count;
    private CompoundTag tag;
    private Component hoverName;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item instanceof Item i ? i : null;
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public boolean isEmpty() {
        return m_41619_();
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public boolean is(Item other) {
        return m_150930_(other);
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public int getMaxStackSize() {
        return m_41720_().getMaxStackSize();
    }

    public void grow(int amount) {
        count += amount;
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.hoverName = hoverName;
        return copy;
    }

    public ItemStack copy() {
        return m_41777_();
    }

    public ItemStack m_255036_(int count) {
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) {
            copy.count = count;
        }
        return copy;
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128431_().isEmpty();
    }

    public boolean hasTag() {
        return m_41782_();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag getTag() {
        return m_41783_();
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        return m_41784_();
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Kept in a field, not in the stack's tag as in the game, so saving drops it and tag
     * comparisons ignore it.
     */
    public ItemStack m_41714_(Component name) {
        this.hoverName = name;
        return this;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        Integer level = EnchantmentHelper.getEnchantments(this).get(enchantment);
        return level == null ? 0 : level;
    }

    public void enchant(Enchantment enchantment, int level) {
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.getEnchantments(this);
        enchantments.put(enchantment, level);
        EnchantmentHelper.setEnchantments(enchantments, this);
    }

    /**
     * Counts only enchantments whose id is known; the game treats any non-empty Enchantments list
     * as enchanted.
     */
    public boolean m_41790_() {
        return !EnchantmentHelper.getEnchantments(this).isEmpty();
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!m_41619_()) {
            item.m_6883_(this, level, entity, slot, selected);
        }
    }

    public boolean hurtEnemy(LivingEntity target, LivingEntity attacker) {
        return m_41720_().m_7579_(this, target, attacker);
    }

    /**
     * Count is written as an int here, where the game writes a byte.
     */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128405_("Count", m_41613_());
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.m_135820_(in.m_128461_("id")));
        if (item == null || item == Items.f_41852_) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) {
            stack.tag = in.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    /**
     * Shows the custom name when one is set; the game always prints the item.
     */
    @Override
    public String toString() {
        return m_41613_() + " " + (hoverName != null ? hoverName.getString() : m_41720_());
    }
}
