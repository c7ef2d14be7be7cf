// Stand-in for the host class com.mojang.brigadier.arguments.FloatArgumentType: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.arguments;

public class FloatArgumentType implements ArgumentType<Float> {
}
