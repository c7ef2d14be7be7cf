// Stand-in for the game launcher and Forge's mod loader: loads the mod, starts a server and a client with one player, reads typed lines.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import org.lwjgl.glfw.GLFW;

/**
 * The start: {@link #start()} loads the mod once per JVM (as Forge does at launch), then starts a fresh server
 * with the overworld and the mod's dimensions, a client, and one logged-in player. {@link #run(String)} performs
 * one typed line as that player and returns what the player was told.
 */
public final class Host {
    private static FMLJavaModLoadingContext loaded;
    private static int players;

    public final MinecraftServer server;
    public final Minecraft client;
    public final Commands commands = new Commands();
    private final List<String> output = new ArrayList<>();
    private ServerPlayer player;
    private int messagesSeen;
    private Screen lastScreen;
    private ResourceLocation lastDimension;

    private Host() {
        loadMod();
        server = new MinecraftServer();
        server.reloadResources();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        ServerLevel overworld = server.m_129783_();
        players++;
        // Names run Player, Player2, Player3 as more hosts start in one JVM. Each UUID is hashed
        // from the bare name, where an offline vanilla server hashes "OfflinePlayer:" followed by
        // the name.
        String name = players == 1 ? "Player" : "Player" + players;
        player = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        Vec3 spawn = Vec3.m_82539_(overworld.m_220360_());
        player.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0.0F, 0.0F);
        server.m_6846_().add(player);
        client = Minecraft.m_91087_();
        client.m_91152_(null);
        // The client ticks once without a player, as after leaving the previous session.
        client.f_91074_ = null;
        client.tick();
        client.f_91073_ = new ClientLevel(overworld.m_46472_());
        client.f_91074_ = new LocalPlayer(client.f_91073_, player.m_36316_());
        SimpleChannel.clientPlayer = this::player;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        sync();
    }

    /** Loads the mod (once per JVM) and starts a new server, client and player. */
    public static Host start() {
        return new Host();
    }

    private static synchronized void loadMod() {
        if (loaded != null) {
            return;
        }
        MutableComponent.translator = Host.language();
        loaded = FMLJavaModLoadingContext.load(Dist.CLIENT);
        Minecraft.m_91087_().loadClientResources(loaded.getModEventBus());
    }

    /** The client's language: every assets/<ns>/lang/en_us.json on the class path. */
    private static java.util.function.Function<String, String> language() {
        Map<String, String> texts = new HashMap<>();
        try {
            for (URL url : java.util.Collections.list(Host.class.getClassLoader().getResources("pack.mcmeta"))) {
                Path root = folderOf(url);
                if (root == null || !Files.isDirectory(root.resolve("assets"))) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(root.resolve("assets"))) {
                    for (Path file : files.filter(p -> p.toString().endsWith("lang/en_us.json")).toList()) {
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        json.entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return key -> texts.getOrDefault(key, key);
    }

    private static Path folderOf(URL url) {
        try {
            return "file".equals(url.getProtocol()) ? Path.of(url.toURI()).getParent() : null;
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }

    /** The logged-in player as the server sees it (a new object after a respawn). */
    public ServerPlayer player() {
        List<ServerPlayer> list = server.m_6846_().m_11314_();
        if (!list.contains(player)) {
            list.stream().filter(p -> p.m_36316_().getId().equals(player.m_36316_().getId())).findFirst()
                .ifPresent(p -> player = p);
        }
        return player;
    }

    /** The player leaves (saved) and joins again as a new player object loaded from the save. */
    public ServerPlayer relog() {
        ServerPlayer old = player();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(old));
        server.m_6846_().remove(old);
        tick(1);
        player = new ServerPlayer(server, old.m_284548_(), old.m_36316_());
        // The "save" is an in-memory tag taken from the old player object, and nothing is written
        // to disk, where the game keeps player data in the world's player files.
        player.load(old.saveWithoutId(new CompoundTag()));
        server.m_6846_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public LocalPlayer localPlayer() {
        return client.f_91074_;
    }

    /** Performs one typed line and returns the lines the player was told. */
    public List<String> run(String line) {
        output.clear();
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return List.of();
        }
        String[] words = trimmed.split("\\s+");
        if (trimmed.startsWith("/")) {
            ServerPlayer self = player();
            // Every typed command runs at permission level 4 whatever the player's op status,
            // where the game gives a player's source the level set for that profile.
            commands.performPrefixedCommand(new CommandSourceStack(c -> output.add(c.getString()), self,
                self.m_284548_(), server, self.m_20182_(), 4), trimmed);
        } else {
            switch (words[0]) {
                case "chat" -> chat(trimmed.substring(4).trim());
                case "key" -> pressKey(words[1], words.length > 2 && words[2].equals("sneak"));
                case "hold" -> holdKey(words[1], Integer.parseInt(words[2]));
                case "look" -> client.renderGui(1.0F).text.forEach(output::add);
                case "use" -> player().useItem(InteractionHand.MAIN_HAND);
                case "interact" -> interact(words[1]);
                case "button" -> pressButton(trimmed.substring(6).trim());
                case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "summon" -> summon(words[1], words.length > 2 ? Double.parseDouble(words[2]) : 2.0D);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                default -> output.add("Unknown action: " + words[0]);
            }
        }
        report();
        return new ArrayList<>(output);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            clientTick();
            report();
        }
    }

    private void clientTick() {
        sync();
        client.tick();
        LocalPlayer local = localPlayer();
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, local.input));
        client.renderGui(1.0F);
    }

    /** What the host would have synced to the client: the server player, and the other entities of its level (NBT, synched data). */
    public void sync() {
        // Copies the whole server state onto the client each time it runs, with no packets, so
        // anything set only on the client side is overwritten. The game sends changes over the
        // connection instead.
        ServerPlayer self = player();
        LocalPlayer local = localPlayer();
        if (!local.m_9236_().m_46472_().equals(self.m_9236_().m_46472_())) {
            client.f_91073_ = new ClientLevel(self.m_9236_().m_46472_());
            client.f_91074_ = local = new LocalPlayer(client.f_91073_, self.m_36316_());
        }
        for (int slot = 0; slot < self.m_150109_().m_6643_(); slot++) {
            local.m_150109_().m_6836_(slot, self.m_150109_().m_8020_(slot).m_41777_());
        }
        local.m_150109_().f_35977_ = self.m_150109_().f_35977_;
        local.m_7678_(self.m_20185_(), self.m_20186_(), self.m_20189_(), self.m_146908_(), self.m_146909_());
        local.setShiftKeyDown(self.m_6144_());
        local.m_6842_(self.m_20145_());
        local.m_21153_(self.m_21223_());
        ClientLevel level = client.f_91073_;
        List<Entity> tracked = self.m_9236_().entities().stream().filter(e -> !(e instanceof Player)).toList();
        // Entities are matched by id only, and a client copy whose id is gone from the server
        // level is removed.
        level.entities().stream().filter(copy -> !(copy instanceof Player)
            && tracked.stream().noneMatch(e -> e.m_19879_() == copy.m_19879_())).forEach(Entity::m_146870_);
        for (Entity entity : tracked) {
            Entity copy = level.m_6815_(entity.m_19879_());
            if (copy == null) {
                copy = entity.m_6095_().m_20615_(level);
                copy.m_20234_(entity.m_19879_());
                level.m_7967_(copy);
            }
            copy.load(entity.saveWithoutId(new CompoundTag()));
            entity.getEntityData().copyValuesTo(copy.getEntityData());
        }
    }

    private void chat(String text) {
        ServerPlayer self = player();
        // Only this host's output gets the chat line, and a canceled event, for which post returns
        // true, shows nothing. The game broadcasts the message to every player.
        ServerChatEvent event = new ServerChatEvent(self, text, Component.m_237113_("<" + self.m_36316_().getName() + "> " + text));
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            output.add(event.getMessage().getString());
        }
    }

    /** A key mapping by name (key.bleach_mod.meditate) or default key (J); null, told as unknown, if none. */
    private KeyMapping mapping(String key) {
        KeyMapping mapping = KeyMapping.byName(key);
        if (mapping == null && key.length() == 1) {
            mapping = KeyMapping.byKey(GLFW.GLFW_KEY_A + Character.toUpperCase(key.charAt(0)) - 'A');
        }
        if (mapping == null) {
            output.add("Unknown key: " + key);
        }
        return mapping;
    }

    /** Presses a key mapping, optionally while sneaking. */
    private void pressKey(String key, boolean sneak) {
        KeyMapping mapping = mapping(key);
        if (mapping == null) {
            return;
        }
        ServerPlayer self = player();
        boolean wasSneaking = self.m_6144_();
        // Sneaking is set on the server player only for the one client tick of the press and then
        // restored, rather than held as a real sneak key would be.
        self.setShiftKeyDown(sneak);
        mapping.click();
        clientTick();
        self.setShiftKeyDown(wasSneaking);
        sync();
    }

    /** Holds a key mapping down while `ticks` ticks pass, then lets go; one more client tick sends the release. */
    private void holdKey(String key, int ticks) {
        KeyMapping mapping = mapping(key);
        if (mapping == null) {
            return;
        }
        mapping.setDown(true);
        tick(ticks);
        mapping.setDown(false);
        clientTick();
    }

    private void interact(String type) {
        ServerPlayer self = player();
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.m_135820_(type));
        self.m_9236_().m_6443_(Entity.class, self.m_20191_().m_82400_(32.0D), e -> e.m_6095_() == entityType && e != self)
            .stream().min(Comparator.comparingDouble(e -> e.m_20280_(self)))
            .ifPresentOrElse(e -> self.interactOn(e, InteractionHand.MAIN_HAND), () -> output.add("No " + type + " nearby"));
    }

    private void pressButton(String label) {
        Screen screen = client.f_91080_;
        if (screen == null || !screen.pressButton(label)) {
            output.add("No button: " + label);
        }
    }

    private void give(String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.m_135820_(id));
        player().m_150109_().m_36054_(new ItemStack(item, count));
    }

    /** Summons an entity `distance` blocks in front of the player, as /summon does. */
    public Entity summon(String id, double distance) {
        ServerPlayer self = player();
        ServerLevel level = self.m_284548_();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.m_135820_(id));
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) {
            output.add("Unknown entity: " + id);
            return null;
        }
        Vec3 look = self.m_20154_();
        Vec3 at = self.m_20182_().m_82520_(look.f_82479_ * distance, 0.0D, look.f_82481_ * distance);
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, self.m_146908_() + 180.0F, 0.0F);
        if (entity instanceof Mob mob && !ForgeEventFactory.onFinalizeSpawn(mob, level, MobSpawnType.COMMAND)) {
            return null;
        }
        level.m_7967_(entity);
        return entity;
    }

    /** Adds what the player was told since the last report, and screen and dimension changes, to the output. */
    private void report() {
        // Messages are read from a list on the server player, not received by a client. The count
        // resets when the list gets shorter, as it does for a new player object after a respawn or
        // relog.
        List<Player.Message> messages = player().messages;
        if (messagesSeen > messages.size()) {
            messagesSeen = 0;
        }
        for (Player.Message message : messages.subList(messagesSeen, messages.size())) {
            output.add((message.actionBar() ? "[action bar] " : "") + message.text().getString());
        }
        messagesSeen = messages.size();
        ResourceLocation dimension = player().m_9236_().m_46472_().m_135782_();
        if (lastDimension != null && !dimension.equals(lastDimension)) {
            output.add("[dimension] " + dimension);
        }
        lastDimension = dimension;
        Screen screen = client.f_91080_;
        if (screen != lastScreen) {
            if (lastScreen != null) {
                output.add("[screen closed] " + lastScreen.getClass().getSimpleName());
            }
            if (screen != null) {
                output.add("[screen opened] " + screen.getClass().getSimpleName());
            }
            lastScreen = screen;
        }
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = System.out;
        Host host = start();
        out.println("Started: " + host.player().m_36316_().getName() + " in " + host.player().m_9236_().m_46472_().m_135782_());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                out.println("> " + line);
                host.run(line).forEach(out::println);
            }
        }
    }
}
