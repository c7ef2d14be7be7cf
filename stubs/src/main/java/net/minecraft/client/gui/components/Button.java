// Stand-in for the host class net.minecraft.client.gui.components.Button: only what the mod uses (see README, stubs/).
package net.minecraft.client.gui.components;

public class Button extends AbstractWidget {
}
