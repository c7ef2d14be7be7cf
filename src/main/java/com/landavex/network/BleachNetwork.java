/*
 * Defines the mod's single Forge network channel and registers every packet type on it. Each
 * message class supplies the static encode, decode and handle methods wired in here. Packet ids
 * come from one counter incremented in registration order, so the order of register calls is what
 * decides the wire id of each packet.
 */
package com.landavex.network;

import com.landavex.Bleach_mod;

import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class BleachNetwork {
  /**
   * Both the client and server predicates accept only this exact string, so builds with different
   * values refuse to connect. Raise it whenever the packet list or any packet format changes.
   */
  private static final String PROTOCOL_VERSION = "3";
  /**
   * Starts at 0 and advances once per registerMessage call. register should run only once, because
   * a second run would continue numbering from 27.
   */
  private static int packetId;

  public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
      Bleach_mod.id("main"),
      () -> PROTOCOL_VERSION,
      PROTOCOL_VERSION::equals,
      PROTOCOL_VERSION::equals
  );

  /**
   * A static holder only; it is never instantiated.
   */
  private BleachNetwork() {
  }

  public static void register() {
    // Ids follow the order of these lines, 0 through 26. Inserting or reordering a line shifts
    // every later id, so both sides must run the same list.
    CHANNEL.registerMessage(packetId++, CastGetsugaPacket.class, CastGetsugaPacket::encode, CastGetsugaPacket::decode, CastGetsugaPacket::handle);
    CHANNEL.registerMessage(packetId++, SetReiatsuChargingPacket.class, SetReiatsuChargingPacket::encode, SetReiatsuChargingPacket::decode, SetReiatsuChargingPacket::handle);
    CHANNEL.registerMessage(packetId++, SyncGetsugaCooldownPacket.class, SyncGetsugaCooldownPacket::encode, SyncGetsugaCooldownPacket::decode, SyncGetsugaCooldownPacket::handle);
    CHANNEL.registerMessage(packetId++, AwakeZangetsuPacket.class, AwakeZangetsuPacket::encode, AwakeZangetsuPacket::decode, AwakeZangetsuPacket::handle);
    // With the counter starting at 0, ActivateMaskPacket is fifth and gets id 4.
    CHANNEL.registerMessage(packetId++, ActivateMaskPacket.class, ActivateMaskPacket::encode, ActivateMaskPacket::decode, ActivateMaskPacket::handle);
    CHANNEL.registerMessage(packetId++, SyncActivateMaskCooldownPacket.class, SyncActivateMaskCooldownPacket::encode, SyncActivateMaskCooldownPacket::decode, SyncActivateMaskCooldownPacket::handle);
    CHANNEL.registerMessage(packetId++, SyncSakanadeConfusionPacket.class, SyncSakanadeConfusionPacket::encode, SyncSakanadeConfusionPacket::decode, SyncSakanadeConfusionPacket::handle);
    // ApplyZanpakutouDisguisePacket receives id 7.
    CHANNEL.registerMessage(packetId++, ApplyZanpakutouDisguisePacket.class, ApplyZanpakutouDisguisePacket::encode, ApplyZanpakutouDisguisePacket::decode, ApplyZanpakutouDisguisePacket::handle);
    CHANNEL.registerMessage(packetId++, OpenRaceSelectionScreenPacket.class, OpenRaceSelectionScreenPacket::encode, OpenRaceSelectionScreenPacket::decode, OpenRaceSelectionScreenPacket::handle);
    CHANNEL.registerMessage(packetId++, SelectPlayerRacePacket.class, SelectPlayerRacePacket::encode, SelectPlayerRacePacket::decode, SelectPlayerRacePacket::handle);
    CHANNEL.registerMessage(packetId++, SyncPlayerRacePacket.class, SyncPlayerRacePacket::encode, SyncPlayerRacePacket::decode, SyncPlayerRacePacket::handle);
    CHANNEL.registerMessage(packetId++, RequestBleachMenuStatsPacket.class, RequestBleachMenuStatsPacket::encode, RequestBleachMenuStatsPacket::decode, RequestBleachMenuStatsPacket::handle);
    CHANNEL.registerMessage(packetId++, SyncBleachMenuStatsPacket.class, SyncBleachMenuStatsPacket::encode, SyncBleachMenuStatsPacket::decode, SyncBleachMenuStatsPacket::handle);
    CHANNEL.registerMessage(packetId++, EvolveRacePacket.class, EvolveRacePacket::encode, EvolveRacePacket::decode, EvolveRacePacket::handle);
    CHANNEL.registerMessage(packetId++, SyncUseSkillCooldownPacket.class, SyncUseSkillCooldownPacket::encode, SyncUseSkillCooldownPacket::decode, SyncUseSkillCooldownPacket::handle);
    CHANNEL.registerMessage(packetId++, UseSkillPacket.class, UseSkillPacket::encode, UseSkillPacket::decode, UseSkillPacket::handle);
    // ChangeSkillPacket receives id 16.
    CHANNEL.registerMessage(packetId++, ChangeSkillPacket.class, ChangeSkillPacket::encode, ChangeSkillPacket::decode, ChangeSkillPacket::handle);
    CHANNEL.registerMessage(packetId++, DimensionKeyPacket.class, DimensionKeyPacket::encode, DimensionKeyPacket::decode, DimensionKeyPacket::handle);
    CHANNEL.registerMessage(packetId++, OpenMeditationScreenPacket.class, OpenMeditationScreenPacket::encode, OpenMeditationScreenPacket::decode, OpenMeditationScreenPacket::handle);
    CHANNEL.registerMessage(packetId++, MeditationInteractionPacket.class, MeditationInteractionPacket::encode, MeditationInteractionPacket::decode, MeditationInteractionPacket::handle);
    CHANNEL.registerMessage(packetId++, CloseMeditationScreenPacket.class, CloseMeditationScreenPacket::encode, CloseMeditationScreenPacket::decode, CloseMeditationScreenPacket::handle);
    CHANNEL.registerMessage(packetId++, SyncMeditationScreenPacket.class, SyncMeditationScreenPacket::encode, SyncMeditationScreenPacket::decode, SyncMeditationScreenPacket::handle);
    CHANNEL.registerMessage(packetId++, StartZangetsuScenePacket.class, StartZangetsuScenePacket::encode, StartZangetsuScenePacket::decode, StartZangetsuScenePacket::handle);
    CHANNEL.registerMessage(packetId++, SoulFocusPacket.class, SoulFocusPacket::encode, SoulFocusPacket::decode, SoulFocusPacket::handle);
    CHANNEL.registerMessage(packetId++, SoulMeditationStatePacket.class, SoulMeditationStatePacket::encode, SoulMeditationStatePacket::decode, SoulMeditationStatePacket::handle);
    CHANNEL.registerMessage(packetId++, SheatheZanpakutouPacket.class, SheatheZanpakutouPacket::encode, SheatheZanpakutouPacket::decode, SheatheZanpakutouPacket::handle);
    // The last registration gets id 26, leaving the counter at 27.
    CHANNEL.registerMessage(packetId++, SyncSheathedZanpakutouPacket.class, SyncSheathedZanpakutouPacket::encode, SyncSheathedZanpakutouPacket::decode, SyncSheathedZanpakutouPacket::handle);
  }
}
