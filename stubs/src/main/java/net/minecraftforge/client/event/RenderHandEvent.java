// Stand-in for the host class net.minecraftforge.client.event.RenderHandEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event {
    @Override
    public boolean isCancelable() {
        return true;
    }
}
