// Stand-in for the host class com.mojang.brigadier.arguments.ArgumentType: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
