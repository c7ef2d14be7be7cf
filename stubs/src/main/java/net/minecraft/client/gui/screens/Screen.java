// Stand-in for the host class net.minecraft.client.gui.screens.Screen: only what the mod uses (see README, stubs/).
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
