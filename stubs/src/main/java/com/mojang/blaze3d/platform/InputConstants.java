// Stand-in for the host class com.mojang.blaze3d.platform.InputConstants: only what the mod uses (see README, stubs/).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM
    }
}
