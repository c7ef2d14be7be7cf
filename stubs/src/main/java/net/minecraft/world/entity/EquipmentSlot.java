// Stand-in for the host class net.minecraft.world.entity.EquipmentSlot: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD;

    public boolean isArmor() {
        return ordinal() >= FEET.ordinal();
    }
}
