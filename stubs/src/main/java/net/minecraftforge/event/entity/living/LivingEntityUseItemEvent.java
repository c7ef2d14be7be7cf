// Stand-in for the host class net.minecraftforge.event.entity.living.LivingEntityUseItemEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent extends LivingEvent {
    public static class Finish extends LivingEntityUseItemEvent {
    }
}
