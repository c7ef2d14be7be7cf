// Stand-in for the host class net.minecraft.world.effect.MobEffect: only what the mod uses (see README, stubs/).
package net.minecraft.world.effect;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Each effect holds at most one attribute modifier in this stub, with a UUID derived from the
 * effect id; Minecraft keeps a map of modifiers, each with a fixed UUID given when it is added.
 */
public class MobEffect {
    private final String id;
    private final MobEffectCategory category;
    private Attribute attribute;
    private double amountPerLevel;
    private AttributeModifier.Operation operation;
    private final UUID modifierId;

    public MobEffect(String id, MobEffectCategory category) {
        this.id = id;
        this.category = category;
        this.modifierId = UUID.nameUUIDFromBytes(("effect." + id).getBytes());
    }

    MobEffect withModifier(Attribute attribute, double amountPerLevel, AttributeModifier.Operation operation) {
        this.attribute = attribute;
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
        return this;
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void addModifier(AttributeInstance instance, int amplifier) {
        instance.m_22120_(modifierId);
        instance.m_22118_(new AttributeModifier(modifierId, id, amountPerLevel * (amplifier + 1), operation));
    }

    public void removeModifier(AttributeInstance instance) {
        instance.m_22120_(modifierId);
    }

    @Override
    public String toString() {
        return id;
    }
}
