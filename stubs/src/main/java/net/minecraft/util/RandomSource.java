// Stand-in for the host class net.minecraft.util.RandomSource: only what the mod uses (see README, stubs/).
package net.minecraft.util;

public interface RandomSource {
}
