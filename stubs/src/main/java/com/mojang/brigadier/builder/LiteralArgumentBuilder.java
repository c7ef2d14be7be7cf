// Stand-in for the host class com.mojang.brigadier.builder.LiteralArgumentBuilder: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
}
