// Stand-in for the host class net.minecraftforge.client.event.ModelEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
    }
    public static class ModifyBakingResult extends ModelEvent {
    }
}
