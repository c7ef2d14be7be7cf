// Stand-in for the host class com.mojang.brigadier.CommandDispatcher: only what the mod uses (see README, stubs/).
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
