// Stand-in for the host class net.minecraft.commands.CommandSourceStack: only what the mod uses (see README, stubs/).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final Consumer<Component> output;
    private final Entity entity;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final Vec3 position;
    private final int permissionLevel;

    // entity: the executing player (or other entity), null for the console; output receives every feedback line.
    public CommandSourceStack(Consumer<Component> output, Entity entity, ServerLevel level, MinecraftServer server,
            Vec3 position, int permissionLevel) {
        this.output = output;
        this.entity = entity;
        this.level = level;
        this.server = server;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public boolean hasPermission(int level) {
        return m_6761_(level);
    }

    /**
     * broadcastToOps is ignored; the game also tells operators when it is true and stays quiet for
     * silent sources.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get());
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        m_288197_(message, broadcastToOps);
    }

    /**
     * The game colors failure text red; here it goes out unchanged.
     */
    public void m_81352_(Component message) {
        output.accept(message);
    }

    public void sendFailure(Component message) {
        m_81352_(message);
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        return m_81375_();
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public Vec3 m_81371_() {
        return position;
    }
}
