/*
 * Defines a weapon item that, in the main hand only, adds two fixed ADDITION attribute modifiers,
 * 7.0 and -3.2 by default, and that renders on the client through the shared
 * ZanpakutouDisguiseRenderer instance.
 */
package com.landavex.item;

import com.landavex.client.renderer.ZanpakutouDisguiseRenderer;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ZangetsuItem extends Item {
    private static final double DEFAULT_ATTACK_DAMAGE_MODIFIER = 7.0D;
    private static final double DEFAULT_ATTACK_SPEED_MODIFIER = -3.2D;

    /**
     * Built once per item instance and returned for every main-hand query; the multimap is
     * immutable, so callers cannot change it.
     */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ZangetsuItem(Item.Properties properties) {
        this(properties, DEFAULT_ATTACK_DAMAGE_MODIFIER, DEFAULT_ATTACK_SPEED_MODIFIER);
    }

    /**
     * Both modifiers use the ids held in Item's f_41374_ and f_41375_, so they follow the same ids
     * that the base item class uses for these attributes.
     */
    public ZangetsuItem(Item.Properties properties, double attackDamageModifier, double attackSpeedModifier) {
        super(properties);

        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22281_, new AttributeModifier(Item.f_41374_,
                "Weapon modifier", attackDamageModifier, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(Item.f_41375_,
                "Weapon modifier", attackSpeedModifier, AttributeModifier.Operation.ADDITION));
        this.defaultModifiers = builder.build();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Every other slot defers to the base item's modifiers.
        return slot == EquipmentSlot.MAINHAND ? this.defaultModifiers : super.m_7167_(slot);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Every stack of this item returns the same renderer instance; no renderer is created per
        // stack.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return ZanpakutouDisguiseRenderer.INSTANCE;
            }
        });
    }
}
