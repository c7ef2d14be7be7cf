// Stand-in for the host class net.minecraftforge.client.event.EntityRenderersEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
    }
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
    }
    public static class AddLayers extends EntityRenderersEvent {
    }
}
