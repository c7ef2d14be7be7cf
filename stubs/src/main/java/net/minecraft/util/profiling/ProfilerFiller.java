// Stand-in for the host class net.minecraft.util.profiling.ProfilerFiller: only what the mod uses (see README, stubs/).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
