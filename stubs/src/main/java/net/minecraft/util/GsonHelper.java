// Stand-in for the host class net.minecraft.util.GsonHelper: only what the mod uses (see README, stubs/).
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private static JsonElement member(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // In this stub a member holding JSON null counts as absent, so the getters give the
        // fallback, while the game's helpers treat a present null as the wrong type and throw.
        return element == null || element.isJsonNull() ? null : element;
    }

    private static JsonElement primitive(JsonObject json, String key) {
        JsonElement element = member(json, key);
        if (element != null && !element.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + key + " to be a primitive, was " + element);
        }
        return element;
    }

    public static String m_13851_(JsonObject json, String key, String fallback) {
        JsonElement element = primitive(json, key);
        return element == null ? fallback : element.getAsString();
    }

    public static int m_13824_(JsonObject json, String key, int fallback) {
        // In this stub only primitiveness is checked, so a string "5" reads as 5, while the game
        // requires a JSON number here.
        JsonElement element = primitive(json, key);
        return element == null ? fallback : element.getAsInt();
    }

    public static float m_13820_(JsonObject json, String key, float fallback) {
        JsonElement element = primitive(json, key);
        return element == null ? fallback : element.getAsFloat();
    }

    public static double m_144742_(JsonObject json, String key, double fallback) {
        JsonElement element = primitive(json, key);
        return element == null ? fallback : element.getAsDouble();
    }

    public static JsonObject m_13930_(JsonObject json, String key) {
        JsonElement element = member(json, key);
        if (element == null || !element.isJsonObject()) {
            throw new JsonSyntaxException("Expected " + key + " to be a JsonObject");
        }
        return element.getAsJsonObject();
    }

    public static JsonObject m_13841_(JsonObject json, String key, JsonObject fallback) {
        return member(json, key) == null ? fallback : m_13930_(json, key);
    }

    public static JsonArray m_13832_(JsonObject json, String key, JsonArray fallback) {
        JsonElement element = member(json, key);
        if (element == null) {
            return fallback;
        }
        if (!element.isJsonArray()) {
            throw new JsonSyntaxException("Expected " + key + " to be a JsonArray");
        }
        return element.getAsJsonArray();
    }
}
