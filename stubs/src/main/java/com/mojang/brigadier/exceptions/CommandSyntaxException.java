// Stand-in for the host class com.mojang.brigadier.exceptions.CommandSyntaxException: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Object message) {
        super(message instanceof Component component ? component.getString() : String.valueOf(message), null, false, false);
    }
}
