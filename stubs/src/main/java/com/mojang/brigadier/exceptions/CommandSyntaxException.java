// Stand-in for the host class com.mojang.brigadier.exceptions.CommandSyntaxException: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}
