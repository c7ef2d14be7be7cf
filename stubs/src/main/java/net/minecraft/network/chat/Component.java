// Stand-in for the host class net.minecraft.network.chat.Component: only what the mod uses (see README, stubs/).
package net.minecraft.network.chat;

public interface Component {
}
