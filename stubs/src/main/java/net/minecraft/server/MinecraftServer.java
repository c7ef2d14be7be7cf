// Stand-in for the host class net.minecraft.server.MinecraftServer: only what the mod uses (see README, stubs/).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList();
    private final ResourceManager resourceManager = ResourceManager.classPath();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private Difficulty difficulty = Difficulty.EASY;
    public int tickCount;

    // Host: the overworld plus one level per data/<ns>/dimension/*.json on the class path.
    public MinecraftServer() {
        // In this stub the overworld always gets one fixed four-layer flat ground from y -64,
        // while the game generates the overworld's terrain from its settings.
        BlockState dirt = Blocks.byId(new ResourceLocation("dirt")).m_49966_();
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, -64, 384,
                List.of(Blocks.f_50752_.m_49966_(), dirt, dirt, Blocks.byId(new ResourceLocation("grass_block")).m_49966_())));
        Map<ResourceLocation, String> types = resourceManager.listJson("dimension_type");
        resourceManager.listJson("dimension").forEach((id, text) -> {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            String type = json.get("type").getAsString();
            String typeText = types.get(new ResourceLocation(type));
            JsonObject typeJson = typeText == null ? new JsonObject() : JsonParser.parseString(typeText).getAsJsonObject();
            // A missing min_y or height falls back to -64 or 384 in this stub, while the game's
            // dimension type codec requires both fields.
            int minY = typeJson.has("min_y") ? typeJson.get("min_y").getAsInt() : -64;
            int height = typeJson.has("height") ? typeJson.get("height").getAsInt() : 384;
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
            levels.put(key, new ServerLevel(this, key, minY, height, flatGround(json)));
        });
    }

    // A minecraft:flat generator's layers ({block, height} from the bottom up), one state per y; no ground otherwise.
    private static List<BlockState> flatGround(JsonObject dimension) {
        List<BlockState> ground = new ArrayList<>();
        JsonObject generator = dimension.getAsJsonObject("generator");
        if (generator == null || !"minecraft:flat".equals(generator.get("type").getAsString())) {
            return ground;
        }
        for (JsonElement layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
            BlockState state = Blocks.byId(new ResourceLocation(layer.getAsJsonObject().get("block").getAsString())).m_49966_();
            for (int i = 0; i < layer.getAsJsonObject().get("height").getAsInt(); i++) {
                ground.add(state);
            }
        }
        return ground;
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    // Host: AddReloadListenerEvent, then each listener reloads from data/<ns>/<folder>/**/*.json.
    public void reloadResources() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        for (SimpleJsonResourceReloadListener listener : event.getListeners()) {
            listener.reload(resourceManager);
        }
    }

    // Host: one server tick. ServerTickEvent START, each level's tick, ServerTickEvent END, then time advances.
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        for (ServerLevel level : levels.values()) {
            // In this stub time advances only after ServerTickEvent END, while in the game each
            // level advances its own time inside its tick.
            level.advanceTime();
        }
        // In this stub tickCount rises only at the end of the tick, while the game raises it
        // before ticking the levels.
        tickCount++;
    }
}
