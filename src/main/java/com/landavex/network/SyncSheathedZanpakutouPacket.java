/*
 * Sends the item stack tied to a player's UUID to the client. encode writes the UUID and then the
 * stack, and decode reads them back in that order. handle stores the pair in
 * ClientSheathedZanpakutouData, queued on the main thread and run only on the client side.
 */
package com.landavex.network;

import com.landavex.client.ClientSheathedZanpakutouData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncSheathedZanpakutouPacket {
    private final UUID playerId;
    private final ItemStack stack;

    public SyncSheathedZanpakutouPacket(UUID playerId, ItemStack stack) {
        this.playerId = playerId;
        // A null stack is replaced by ItemStack.f_41583_ so encode always has a stack to write.
        this.stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
    }

    public static void encode(SyncSheathedZanpakutouPacket msg, FriendlyByteBuf buffer) {
        buffer.m_130077_(msg.playerId);
        buffer.m_130055_(msg.stack);
    }

    public static SyncSheathedZanpakutouPacket decode(FriendlyByteBuf buffer) {
        return new SyncSheathedZanpakutouPacket(buffer.m_130259_(), buffer.m_130267_());
    }

    public static void handle(SyncSheathedZanpakutouPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSheathedZanpakutouData.set(msg.playerId, msg.stack)));
        context.setPacketHandled(true);
    }
}
