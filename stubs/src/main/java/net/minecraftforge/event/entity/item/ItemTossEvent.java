// Stand-in for the host class net.minecraftforge.event.entity.item.ItemTossEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.event.entity.item;

import net.minecraftforge.eventbus.api.Event;

public class ItemTossEvent extends Event {
}
