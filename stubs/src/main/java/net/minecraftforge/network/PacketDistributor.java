// Stand-in for the host class net.minecraftforge.network.PacketDistributor: only what the mod uses (see README, stubs/).
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> new PacketTarget(false, p.get()));
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(p -> new PacketTarget(true, null));

    private final Function<Supplier<T>, PacketTarget> targets;

    private PacketDistributor(Function<Supplier<T>, PacketTarget> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return targets.apply(input);
    }

    public PacketTarget noArg() {
        return targets.apply(() -> null);
    }

    /**
     * Only records the direction and the player, where Forge's PacketTarget carries the action
     * that sends the packet.
     */
    public static class PacketTarget {
        private final boolean toServer;
        private final ServerPlayer player;

        PacketTarget(boolean toServer, ServerPlayer player) {
            this.toServer = toServer;
            this.player = player;
        }

        public boolean toServer() {
            return toServer;
        }

        public ServerPlayer player() {
            return player;
        }
    }
}
