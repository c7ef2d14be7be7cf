// Stand-in for the host class net.minecraftforge.event.AddReloadListenerEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
}
