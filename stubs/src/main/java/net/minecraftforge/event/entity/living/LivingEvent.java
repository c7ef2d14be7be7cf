// Stand-in for the host class net.minecraftforge.event.entity.living.LivingEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.living;

import net.minecraftforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {
    public static class LivingTickEvent extends LivingEvent {
    }
}
