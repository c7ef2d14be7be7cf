// Stand-in for the host class net.minecraft.util.GsonHelper: only what the mod uses (see README, stubs/).
package net.minecraft.util;

public class GsonHelper {
}
