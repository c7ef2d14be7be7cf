/*
 * Holds the custom effects loaded from the JSON files in the bleach_fx data folder, keyed by
 * effect id. Handling AddReloadListenerEvent registers a Loader. On each reload the Loader parses
 * every file, collects the results and swaps them into the shared EFFECTS map, sorted by id. The
 * static lookup methods then read that map. Files that are not objects, or that throw while
 * parsing, are logged and skipped, so one bad file does not block the rest.
 */
package com.landavex.fx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class BleachCustomFxLibrary {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by the loader and every reader; replaceEffects replaces its whole contents, and its
     * insertion order follows id order because of the sort there.
     */
    private static final Map<String, BleachCustomFxEffect> EFFECTS = new LinkedHashMap<>();

    private BleachCustomFxLibrary() {
    }

    @SubscribeEvent
    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    public static Optional<BleachCustomFxEffect> byId(String id) {
        // Empty when no effect has exactly this id; stored ids have already been lowercased by
        // fromJson.
        return Optional.ofNullable(EFFECTS.get(id));
    }

    public static Collection<BleachCustomFxEffect> effects() {
        // Returns the map's live values view, so a caller holding it sees the contents of the next
        // reload rather than a snapshot.
        return EFFECTS.values();
    }

    public static String[] ids() {
        return EFFECTS.keySet().toArray(String[]::new);
    }

    /**
     * Built-in preset ids come first, followed by the custom ids; a custom id equal to a preset id
     * appears twice.
     */
    public static String[] allSuggestionIds() {
        List<String> ids = new ArrayList<>();
        ids.addAll(List.of(BleachParticlePreset.ids()));
        ids.addAll(EFFECTS.keySet());
        return ids.toArray(String[]::new);
    }

    private static void replaceEffects(Map<String, BleachCustomFxEffect> effects) {
        // Clearing first means that effects removed from the data files disappear on reload
        // instead of lingering.
        EFFECTS.clear();
        effects.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> EFFECTS.put(entry.getKey(), entry.getValue()));
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {
        private Loader() {
            super(GSON, "bleach_fx");
        }

        protected void apply(Map<ResourceLocation, JsonElement> elements, ResourceManager resourceManager, ProfilerFiller profiler) {
            Map<String, BleachCustomFxEffect> loaded = new LinkedHashMap<>();
            // Files are handled in resource-location order, so when two files produce the same id,
            // the later location overwrites the earlier one in loaded.
            elements.entrySet().stream()
                    .sorted((a, b) -> a.getKey().toString().compareTo(b.getKey().toString()))
                    .forEach(entry -> loadEffect(entry.getKey(), entry.getValue(), loaded));
            BleachCustomFxLibrary.replaceEffects(loaded);
            BleachCustomFxLibrary.LOGGER.info("Loaded {} custom Bleach FX definitions", loaded.size());
        }

        private static void loadEffect(ResourceLocation location, JsonElement element, Map<String, BleachCustomFxEffect> loaded) {
            if (!element.isJsonObject()) {
                BleachCustomFxLibrary.LOGGER.warn("Skipping Bleach FX {} because it is not a JSON object", location);
                return;
            }

            try {
                JsonObject json = element.getAsJsonObject();
                BleachCustomFxEffect effect = BleachCustomFxEffect.fromJson(location, json);
                // Keyed by the parsed id rather than the file location, so the JSON id field
                // decides the name an effect is stored under.
                loaded.put(effect.id(), effect);
            } catch (RuntimeException exception) {
                BleachCustomFxLibrary.LOGGER.warn("Failed to load Bleach FX {}", location, exception);
            }
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> elements, ResourceManager manager, ProfilerFiller filler) {
            // Hands the parsed JSON of each file to apply, which does the loading.
            apply(elements, manager, filler);
        }
    }
}
