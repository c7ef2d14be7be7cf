// Stand-in for the host class net.minecraftforge.registries.RegisterEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Host: posted once on a mod bus; every DeferredRegister attached to that bus then creates and registers its entries. */
public class RegisterEvent extends Event {
}
