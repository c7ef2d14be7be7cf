// Stand-in for the host class net.minecraft.ChatFormatting: only what the mod uses (see README, stubs/).
package net.minecraft;

public enum ChatFormatting {
    ;
}
