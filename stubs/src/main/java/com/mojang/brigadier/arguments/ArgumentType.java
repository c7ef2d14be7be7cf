// Stand-in for the host class com.mojang.brigadier.arguments.ArgumentType: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
