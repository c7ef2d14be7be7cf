// Stand-in for the host class com.mojang.brigadier.context.CommandContext: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
