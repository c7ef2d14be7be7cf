/*
 * Carries a client's request to put on or take off the Hollow mask, encoded as a single boolean.
 * On the server thread it drops senders that fail the player check or lack a race, runs the
 * matching handler action and always answers the sender with a cooldown sync.
 */
package com.landavex.network;

import com.landavex.item.HollowMaskActivationHandler;
import com.landavex.player.PlayerRaceHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class ActivateMaskPacket {
  private final boolean deactivate;

  public ActivateMaskPacket(boolean deactivate) {
    this.deactivate = deactivate;
  }

  public static void encode(ActivateMaskPacket packet, FriendlyByteBuf buf) {
    buf.writeBoolean(packet.deactivate);
  }

  public static ActivateMaskPacket decode(FriendlyByteBuf buf) {
    return new ActivateMaskPacket(buf.readBoolean());
  }

  public static void handle(ActivateMaskPacket packet, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      ServerPlayer player = context.getSender();
      if (player == null || player.m_5833_() || !PlayerRaceHandler.hasRace(player)) {
        return;
      }
      long cooldownTicks;
      // Deactivation returns its cooldown directly, while activation is followed by a separate
      // query. The sync is therefore sent even when activation did nothing.
      if (packet.deactivate) {
        cooldownTicks = HollowMaskActivationHandler.deactivateByKey(player);
      } else {
        HollowMaskActivationHandler.activateByKey(player);
        cooldownTicks = HollowMaskActivationHandler.getRemainingActivateMaskCooldownTicks(player);
      }
      BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncActivateMaskCooldownPacket(cooldownTicks));
    });
    // Marked handled at once, while the work itself runs later on the main thread.
    context.setPacketHandled(true);
  }
}
