// Stand-in for the host class com.mojang.logging.LogUtils: only what the mod uses (see README, stubs/).
package com.mojang.logging;

public class LogUtils {
}
