// Stand-in for the host class com.mojang.brigadier.arguments.BoolArgumentType: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.arguments;

public class BoolArgumentType implements ArgumentType<Boolean> {
}
