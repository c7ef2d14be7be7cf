/*
 * Carries one boolean from client to server, where it either toggles which portal the sender has
 * selected or opens a portal in front of the sender. The handler runs inside enqueueWork and
 * ignores senders that are null, pass the m_5833_ check or lack a race according to
 * PlayerRaceHandler. Both branches share the boolean stored under GARGANTA_SELECTED_TAG in the
 * player's persistent data. A toggle request writes it, and a later open request reads it to
 * choose between GargantaEntity and SenkaimonEntity. Hollow players skip the flag and always get a
 * Garganta.
 */
package com.landavex.network;

import com.landavex.Bleach_mod;
import com.landavex.entity.GargantaEntity;
import com.landavex.entity.SenkaimonEntity;
import com.landavex.player.PlayerRaceHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class DimensionKeyPacket {

    /**
     * Persistent-data key holding the portal selection; the toggle branch writes it and the open
     * branch reads it.
     */
    private static final String GARGANTA_SELECTED_TAG = "BleachGargantaSelected";
    /**
     * True asks to flip the portal selection, false asks to open the selected portal; the
     * no-argument constructor sends false.
     */
    private final boolean changePortal;

    public DimensionKeyPacket() {
        this(false);
    }

    public DimensionKeyPacket(boolean changePortal) {
        this.changePortal = changePortal;
    }

    public static void encode(DimensionKeyPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.changePortal);
    }

    public static DimensionKeyPacket decode(FriendlyByteBuf buffer) {
        return new DimensionKeyPacket(buffer.readBoolean());
    }

    public static void handle(DimensionKeyPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a race none of the race-based checks below apply, so the request is dropped
            // with no reply.
            if (player == null || player.m_5833_() || !PlayerRaceHandler.hasRace(player)) {
                return;
            }

            boolean isHollow = PlayerRaceHandler.isHollow(player);
            // For example, a shinigami at skill level 29 gets false and one at level 30 gets true;
            // a hollow gets true at any level.
            boolean canUseGarganta = isHollow
                || ("shinigami".equals(player.getPersistentData().m_128461_("BleachPlayerRace"))
                && PlayerRaceHandler.getSkillLevel(player) >= 30);

            if (message.changePortal) {
                if (!canUseGarganta) {
                    player.m_5661_(Component.m_237113_("Garganta requires Shinigami level 30 or the Hollow race"), true);
                    return;
                }

                // Inverts whatever is stored, so two toggle requests in a row restore the earlier
                // selection.
                boolean selectGarganta = !player.getPersistentData().m_128471_(GARGANTA_SELECTED_TAG);
                player.getPersistentData().m_128379_(GARGANTA_SELECTED_TAG, selectGarganta);
                player.m_5661_(Component.m_237113_(selectGarganta ? "Selected portal: Garganta" : "Selected portal: Senkaimon"), true);
                return;
            }

            ServerLevel level = player.m_284548_();
            // The stored flag counts only while canUseGarganta holds, so a shinigami whose level
            // is now below 30 gets a Senkaimon even if the flag is still true.
            boolean useGarganta = isHollow
                || (canUseGarganta && player.getPersistentData().m_128471_(GARGANTA_SELECTED_TAG));

            if (useGarganta) {
                GargantaEntity garganta = Bleach_mod.GARGANTA.get().m_20615_(level);
                // If m_20615_ returns null, nothing is spawned and no message is shown.
                if (garganta == null) {
                    return;
                }
                spawnPortal(player, level, garganta);
                player.m_5661_(Component.m_237113_("Garganta opened"), true);
            } else {
                SenkaimonEntity senkaimon = Bleach_mod.SENKAIMON.get().m_20615_(level);
                if (senkaimon == null) {
                    return;
                }
                spawnPortal(player, level, senkaimon);
                player.m_5661_(Component.m_237113_("Senkaimon summoned"), true);
            }
        });
        // Marked handled right away, before the queued work has run.
        context.setPacketHandled(true);
    }

    /**
     * The portal is offset 2.35 from the player's m_20182_ position along the flattened direction,
     * while its y comes from player.m_20186_(). It takes the player's m_146908_ value as rotation
     * with 0 for the second angle, and m_20242_(true) is applied before m_7967_ adds it to the
     * level.
     */
    private static void spawnPortal(ServerPlayer player, ServerLevel level, Entity portal) {
        Vec3 look = horizontalDirection(player.m_20154_());
        Vec3 spawn = player.m_20182_().m_82549_(look.m_82490_(2.35D));
        portal.m_7678_(spawn.f_82479_, player.m_20186_(), spawn.f_82481_, player.m_146908_(), 0.0F);
        portal.m_146922_(player.m_146908_());
        portal.m_20242_(true);
        level.m_7967_(portal);
    }

    /**
     * Drops the y part of the given vector. When the m_82556_ value of the remainder is below
     * 0.0001, it returns the fixed vector (0, 0, 1) instead of calling m_82541_ on it.
     */
    private static Vec3 horizontalDirection(Vec3 look) {
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 0.0001D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return horizontal.m_82541_();
    }
}
