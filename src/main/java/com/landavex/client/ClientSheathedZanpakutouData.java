/*
 * Keeps each player's sheathed item stack on the client. set stores a copy, or removes the entry
 * for a null or empty stack. get returns the empty stack when nothing is stored, so callers never
 * receive null.
 */
package com.landavex.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public final class ClientSheathedZanpakutouData {
    private static final Map<UUID, ItemStack> SHEATHED = new HashMap<>();

    private ClientSheathedZanpakutouData() {}

    public static void set(UUID playerId, ItemStack stack) {
        if (playerId == null) {
            return;
        }

        if (stack == null || stack.m_41619_()) {
            SHEATHED.remove(playerId);
        } else {
            // A copy is stored so that later changes to the caller's stack do not change the
            // cached one.
            SHEATHED.put(playerId, stack.m_41777_());
        }
    }

    public static ItemStack get(UUID playerId) {
        ItemStack stack = SHEATHED.get(playerId);
        return stack == null ? ItemStack.f_41583_ : stack;
    }
}
