// Stand-in for the host class net.minecraftforge.event.entity.living.LivingDropsEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

public class LivingDropsEvent extends LivingEvent {
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops) {
        super(entity);
        this.drops = drops;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}
