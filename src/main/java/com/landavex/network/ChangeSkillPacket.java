/*
 * Cycles the sender's selected skill forward, or backward when reverse is true, and then reports
 * the new selection back to that player as a text message. Requests are ignored from senders who
 * fail the player check or have no race.
 */
package com.landavex.network;

import com.landavex.player.PlayerRaceHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ChangeSkillPacket {
  private final boolean reverse;

  public ChangeSkillPacket(boolean reverse) {
    this.reverse = reverse;
  }

  public static void encode(ChangeSkillPacket packet, FriendlyByteBuf buf) {
    buf.writeBoolean(packet.reverse);
  }

  public static ChangeSkillPacket decode(FriendlyByteBuf buf) {
    return new ChangeSkillPacket(buf.readBoolean());
  }

  public static void handle(ChangeSkillPacket packet, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      ServerPlayer player = context.getSender();
      if (player == null || player.m_5833_() || !PlayerRaceHandler.hasRace(player)) {
        return;
      }
      // The change must happen before the message is built, so that the name shown is the newly
      // selected skill.
      PlayerRaceHandler.changeSelectedSkill(player, packet.reverse);
      player.m_5661_(Component.m_237113_("Skill: " + PlayerRaceHandler.getSelectedSkillName(player)), true);
    });
    // Handled immediately, while the skill change waits for the server thread.
    context.setPacketHandled(true);
  }
}
