// Stand-in for the host class com.mojang.brigadier.builder.RequiredArgumentBuilder: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
}
