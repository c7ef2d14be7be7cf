// Stand-in for the host class net.minecraft.world.entity.item.ItemEntity: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(null, level);
        this.item = item;
        m_6034_(x, y, z);
    }

    // A dropped item drifts by its motion.
    @Override
    public void m_8119_() {
        super.m_8119_();
        moveByMotion();
    }

    public ItemStack m_32055_() {
        return item;
    }

    @Override
    public float m_20205_() {
        return 0.25F;
    }

    @Override
    public float m_20206_() {
        return 0.25F;
    }
}
