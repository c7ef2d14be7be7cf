// Stand-in for the host class com.mojang.brigadier.Command: only what the mod uses (see README, stubs/).
package com.mojang.brigadier;

public interface Command<S> {
}
