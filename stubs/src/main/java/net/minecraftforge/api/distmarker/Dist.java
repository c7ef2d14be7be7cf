// Stand-in for the host class net.minecraftforge.api.distmarker.Dist: only what the mod uses (see README, stubs/).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
