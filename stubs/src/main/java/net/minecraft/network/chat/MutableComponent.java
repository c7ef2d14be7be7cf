// Stand-in for the host class net.minecraft.network.chat.MutableComponent: only what the mod uses (see README, stubs/).
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
