/*
 * Sets or clears the item disguise on the Kyoka Suigetsu held by the sending player. The packet
 * carries a clear flag plus an item id, written in that order. On the server it checks that the
 * player may use zanpakutou abilities and finds the hand holding the sword. It then either stores
 * the new disguise or, when clearing an existing one, plays a ring of mirror-shard particles
 * beside that hand before wiping it.
 */
package com.landavex.network;

import com.landavex.item.ZanpakutouDisguiseHandler;
import com.landavex.player.PlayerRaceHandler;

import java.util.function.Supplier;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Vector3f;

public class ApplyZanpakutouDisguisePacket {
  /**
   * Shared dust particle settings as RGB colour and scale: a near-white shard and a smaller purple
   * glint.
   */
  private static final DustParticleOptions MIRROR_SHARD_PARTICLE = new DustParticleOptions(new Vector3f(0.95f, 0.95f, 1.0f), 1.35f);
  private static final DustParticleOptions KYOKA_PURPLE_GLINT = new DustParticleOptions(new Vector3f(0.72f, 0.45f, 1.0f), 0.95f);

  private final ResourceLocation itemId;
  private final boolean clear;

  public ApplyZanpakutouDisguisePacket(ResourceLocation itemId) {
    this(itemId, false);
  }

  public ApplyZanpakutouDisguisePacket(boolean clear) {
    // Clear packets still need an id to encode; handle ignores itemId whenever clear is true.
    this(new ResourceLocation("minecraft", "air"), clear);
  }

  private ApplyZanpakutouDisguisePacket(ResourceLocation itemId, boolean clear) {
    this.itemId = itemId;
    this.clear = clear;
  }

  public static void encode(ApplyZanpakutouDisguisePacket packet, FriendlyByteBuf buf) {
    // The boolean is written before the id, and decode must read them in the same order.
    buf.writeBoolean(packet.clear);
    buf.m_130085_(packet.itemId);
  }

  public static ApplyZanpakutouDisguisePacket decode(FriendlyByteBuf buf) {
    boolean clear = buf.readBoolean();
    // The id is read after clear, and the arguments are reordered to fit the private constructor.
    return new ApplyZanpakutouDisguisePacket(buf.m_130281_(), clear);
  }

  public static void handle(ApplyZanpakutouDisguisePacket packet, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      ServerPlayer player = context.getSender();
      if (player == null || player.m_5833_() || !PlayerRaceHandler.canUseZanpakutouAbilities(player)) {
        return;
      }

      InteractionHand hand = getZanpakutouHand(player);
      if (hand == null) {
        return;
      }

      if (packet.clear) {
        // Effects play only when a disguise is actually present, so clearing an undisguised sword
        // is silent.
        if (!ZanpakutouDisguiseHandler.getDisguiseStack(player.m_21120_(hand)).m_41619_()) {
          spawnMirrorBreakFx(player, hand);
        }
        ZanpakutouDisguiseHandler.clearDisguise(player.m_21120_(hand));
      } else {
        ZanpakutouDisguiseHandler.setDisguise(player.m_21120_(hand), packet.itemId);
      }
      player.m_150109_().m_6596_();
    });
    context.setPacketHandled(true);
  }

  /**
   * The main hand is checked first, so if both hands hold the sword, the main hand is used.
   */
  private static InteractionHand getZanpakutouHand(ServerPlayer player) {
    ItemStack main = player.m_21120_(InteractionHand.MAIN_HAND);
    if (ZanpakutouDisguiseHandler.isKyokaSuigetsu(main)) {
      return InteractionHand.MAIN_HAND;
    }
    ItemStack off = player.m_21120_(InteractionHand.OFF_HAND);
    if (ZanpakutouDisguiseHandler.isKyokaSuigetsu(off)) {
      return InteractionHand.OFF_HAND;
    }
    return null;
  }

  private static void spawnMirrorBreakFx(ServerPlayer player, InteractionHand hand) {
    ServerLevel level = player.m_284548_();
    Vec3 look = player.m_20154_().m_82541_();
    // Builds a horizontal vector perpendicular to look as (-z, 0, x); for example, a look of (0,
    // 0, 1) gives a side of (-1, 0, 0).
    Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
    // When looking nearly straight up or down, the horizontal part almost vanishes, so a fixed x
    // axis replaces normalising a near-zero vector.
    if (side.m_82556_() < 0.001) {
      side = new Vec3(1.0, 0.0, 0.0);
    } else {
      side = side.m_82541_();
    }
    // Flipping the side vector mirrors the effect to the off-hand side.
    if (hand == InteractionHand.OFF_HAND) {
      side = side.m_82490_(-1.0);
    }

    // The centre sits 0.58 of the player's height up, 0.42 forward and 0.38 toward the sword hand.
    Vec3 center = player.m_20182_()
        .m_82520_(0.0, player.m_20206_() * 0.58, 0.0)
        .m_82549_(look.m_82490_(0.42))
        .m_82549_(side.m_82490_(0.38));

    // 34 shards are spaced evenly at 2π/34, about 0.185 rad apart. A sample of 0.5 gives radius
    // 0.25 + 0.425 = 0.675 and height 0.05 × 1.15 ≈ 0.058.
    for (int i = 0; i < 34; i++) {
      double angle = (Math.PI * 2.0 * i) / 34.0;
      double radius = 0.25 + level.f_46441_.m_188500_() * 0.85;
      double height = (level.f_46441_.m_188500_() - 0.45) * 1.15;
      // Offsets along look are scaled by 0.35, flattening the ring into an ellipse that lies
      // mostly sideways.
      Vec3 shard = center
          .m_82549_(side.m_82490_(Math.cos(angle) * radius))
          .m_82520_(0.0, height, 0.0)
          .m_82549_(look.m_82490_(Math.sin(angle) * radius * 0.35));
      level.m_8767_(MIRROR_SHARD_PARTICLE, shard.f_82479_, shard.f_82480_, shard.f_82481_, 1, 0.02, 0.02, 0.02, 0.01);
      // Every third shard (i = 0, 3, …, 33) adds one extra particle, 12 in total.
      if (i % 3 == 0) {
        level.m_8767_(ParticleTypes.f_123810_, shard.f_82479_, shard.f_82480_, shard.f_82481_, 1, 0.015, 0.015, 0.015, 0.018);
      }
    }

    // A final burst at the centre: 24 shards, 18 purple glints and one single particle just above.
    level.m_8767_(MIRROR_SHARD_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_, 24, 0.32, 0.46, 0.32, 0.02);
    level.m_8767_(KYOKA_PURPLE_GLINT, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.24, 0.32, 0.24, 0.015);
    level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 0.05, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
  }
}
