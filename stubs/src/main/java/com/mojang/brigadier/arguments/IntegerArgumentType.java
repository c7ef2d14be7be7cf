// Stand-in for the host class com.mojang.brigadier.arguments.IntegerArgumentType: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.arguments;

public class IntegerArgumentType implements ArgumentType<Integer> {
}
