/*
 * Supplies the single armor material behind the hollow mask: each ArmorMaterial query answers from
 * the fields of the one constant, with the same value for every armor type. The constant sets
 * durability 0, defense 2, and no toughness or knockback resistance.
 */
package com.landavex.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The hollow mask's material. Durability 0 keeps hits from wearing the mask away: the mask jobs
 * decide when it comes off, and a broken mask would count as a removal.
 */
public enum HollowMaskArmorMaterial implements ArmorMaterial {
    HOLLOW_MASK("hollow_mask", 0, 2, 0.0F, 0.0F);

    private final String name;
    private final int durability;
    private final int defense;
    private final float toughness;
    private final float knockbackResistance;

    HollowMaskArmorMaterial(String name, int durability, int defense, float toughness, float knockbackResistance) {
        this.name = name;
        this.durability = durability;
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    /**
     * type is ignored, so every slot gets the same 0 from HOLLOW_MASK.
     */
    @Override
    public int m_266425_(ArmorItem.Type type) {
        return durability;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defense;
    }

    /**
     * Returns a constant 0 rather than a field, so changing the constructor arguments does not
     * change it.
     */
    @Override
    public int m_6646_() {
        return 0;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11678_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.f_43901_;
    }

    /**
     * Adds the mod namespace to the name, so HOLLOW_MASK yields bleach_mod:hollow_mask.
     */
    @Override
    public String m_6082_() {
        return "bleach_mod:" + name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }
}
