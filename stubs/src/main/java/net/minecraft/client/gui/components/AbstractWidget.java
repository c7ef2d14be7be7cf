// Stand-in for the host class net.minecraft.client.gui.components.AbstractWidget: only what the mod uses (see README, stubs/).
package net.minecraft.client.gui.components;

public abstract class AbstractWidget {
}
