// Stand-in for the host class net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: only what the mod uses (see README, stubs/).
package net.minecraft.server.packs.resources;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new LinkedHashMap<>();
        manager.listJson(directory).forEach((id, text) -> {
            try {
                JsonElement element = gson.fromJson(text, JsonElement.class);
                if (element != null) {
                    result.put(id, element);
                }
            } catch (JsonParseException e) {
                LogUtils.getLogger().error("Couldn't parse data file {} from {}", id, directory, e);
            }
        });
        return result;
    }

    protected abstract void m_5787_(Map<ResourceLocation, JsonElement> elements, ResourceManager manager, ProfilerFiller profiler);

    // Host: the reload the server runs for each listener (prepare, then apply).
    public void reload(ResourceManager manager) {
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        // In this stub prepare and apply run back to back on the calling thread, while the game
        // prepares on a background executor and applies later.
        m_5787_(prepare(manager, profiler), manager, profiler);
    }
}
