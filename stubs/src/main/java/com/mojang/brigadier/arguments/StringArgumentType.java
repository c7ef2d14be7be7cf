// Stand-in for the host class com.mojang.brigadier.arguments.StringArgumentType: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.arguments;

public class StringArgumentType implements ArgumentType<String> {
}
