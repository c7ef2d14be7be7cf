// Stand-in for the host class net.minecraftforge.event.RegisterCommandsEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
}
