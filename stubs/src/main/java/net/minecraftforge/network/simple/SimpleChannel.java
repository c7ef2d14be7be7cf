// Stand-in for the host class net.minecraftforge.network.simple.SimpleChannel: only what the mod uses (see README, stubs/).
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
