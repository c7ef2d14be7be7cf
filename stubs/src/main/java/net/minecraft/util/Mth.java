// Stand-in for the host class net.minecraft.util.Mth: only what the mod uses (see README, stubs/).
package net.minecraft.util;

public class Mth {
}
