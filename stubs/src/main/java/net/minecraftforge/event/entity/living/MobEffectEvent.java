// Stand-in for the host class net.minecraftforge.event.entity.living.MobEffectEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.living;

public class MobEffectEvent extends LivingEvent {
    public static class Added extends MobEffectEvent {
    }
    public static class Applicable extends MobEffectEvent {
    }
}
