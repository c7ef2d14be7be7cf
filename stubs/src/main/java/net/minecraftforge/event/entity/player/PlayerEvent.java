// Stand-in for the host class net.minecraftforge.event.entity.player.PlayerEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.player;

import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    public static class PlayerLoggedInEvent extends PlayerEvent {
    }
    public static class PlayerLoggedOutEvent extends PlayerEvent {
    }
    public static class Clone extends PlayerEvent {
    }
    public static class StartTracking extends PlayerEvent {
    }
    public static class BreakSpeed extends PlayerEvent {
    }
}
