// Stand-in for the host class com.mojang.math.Axis: only what the mod uses (see README, stubs/).
package com.mojang.math;

public interface Axis {
}
