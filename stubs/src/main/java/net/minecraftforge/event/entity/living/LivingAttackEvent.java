// Stand-in for the host class net.minecraftforge.event.entity.living.LivingAttackEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent extends LivingEvent {
}
