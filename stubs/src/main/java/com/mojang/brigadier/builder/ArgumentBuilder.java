// Stand-in for the host class com.mojang.brigadier.builder.ArgumentBuilder: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.builder;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
}
