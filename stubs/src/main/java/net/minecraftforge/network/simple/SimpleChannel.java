// Stand-in for the host class net.minecraftforge.network.simple.SimpleChannel: only what the mod uses (see README, stubs/).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** Host: the server-side player of the local client; unset or giving null while no client is connected. */
    public static Supplier<ServerPlayer> clientPlayer;

    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byId = new TreeMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(id)) {
            throw new IllegalArgumentException("Message id " + id + " is already used on channel " + name);
        }
        byId.put(id, new Message<>(id, type, encoder, decoder, handler));
    }

    /** Host: the registered message classes in id order. */
    public List<Class<?>> messageTypes() {
        List<Class<?>> types = new ArrayList<>();
        byId.values().forEach(m -> types.add(m.type()));
        return types;
    }

    /**
     * Encodes, decodes and handles the message at once on the calling thread, where Forge sends it
     * over the connection. Nothing happens while there is no local client player, and a message
     * meant for any other player is dropped.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<?> registered = byId.values().stream().filter(m -> m.type() == message.getClass()).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name));
        ServerPlayer local = clientPlayer == null ? null : clientPlayer.get();
        if (local == null) {
            return;
        }
        if (target.toServer()) {
            // Versions are tested on every send, where Forge tests them once at the connection
            // handshake.
            if (serverAcceptedVersions.test(version)) {
                deliver(encode(registered, message), local);
            }
        } else if (target.player() == local && clientAcceptedVersions.test(version)) {
            deliver(encode(registered, message), null);
        }
    }

    @SuppressWarnings("unchecked")
    private static <M> FriendlyByteBuf encode(Message<M> registered, Object message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.unwrap().writeInt(registered.id());
        registered.encoder().accept((M) message, buf);
        return buf;
    }

    private void deliver(FriendlyByteBuf buf, ServerPlayer sender) {
        handle(byId.get(buf.unwrap().readInt()), buf, new NetworkEvent.Context(sender));
    }

    private static <M> void handle(Message<M> registered, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M decoded = registered.decoder().apply(buf);
        registered.handler().accept(decoded, () -> context);
    }
}
