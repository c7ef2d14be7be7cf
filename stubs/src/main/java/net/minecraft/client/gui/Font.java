// Stand-in for the host class net.minecraft.client.gui.Font: only what the mod uses (see README, stubs/).
package net.minecraft.client.gui;

public class Font {
}
