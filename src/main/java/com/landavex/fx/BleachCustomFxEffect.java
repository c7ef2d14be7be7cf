/*
 * Describes an immutable custom particle effect parsed from a JSON object: an id, a display name,
 * an anchor point, the anchor distance, two colors and a list of emitters. fromJson fills every
 * missing field with a default, so a partial JSON object still yields a usable effect. At least
 * one emitter is always present.
 */
package com.landavex.fx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public record BleachCustomFxEffect(String id,
                                   String displayName,
                                   Anchor anchor,
                                   float anchorDistance,
                                   BleachFxColor primaryColor,
                                   BleachFxColor secondaryColor,
                                   List<BleachCustomFxEmitter> emitters) {
    public static BleachCustomFxEffect fromJson(ResourceLocation location, JsonObject json) {
        // The id defaults to the resource path, is then lowercased, and every character other than
        // a-z, 0-9, underscore, dot, slash and hyphen becomes an underscore; for example "My
        // Beam!" becomes "my_beam_".
        String id = sanitizeId(GsonHelper.m_13851_(json, "id", location.m_135815_()));
        String displayName = GsonHelper.m_13851_(json, "displayName", id);
        // A missing or unrecognised anchor name ends up as FRONT through Anchor.byId.
        Anchor anchor = Anchor.byId(GsonHelper.m_13851_(json, "anchor", "front"));
        // The distance is held between 0 and 8, so 10 becomes 8 and -1 becomes 0.
        float anchorDistance = clamp(GsonHelper.m_13820_(json, "anchorDistance", 1.25F), 0.0F, 8.0F);

        // A missing colors object becomes an empty one, so both colors then take their default hex
        // strings.
        JsonObject colors = GsonHelper.m_13841_(json, "colors", new JsonObject());
        BleachFxColor primary = BleachFxColor.fromHex(GsonHelper.m_13851_(colors, "primary", "#19a6ff"), BleachFxColor.GETSUGA_BLUE);
        BleachFxColor secondary = BleachFxColor.fromHex(GsonHelper.m_13851_(colors, "secondary", "#effcff"), BleachFxColor.REIATSU_WHITE);

        List<BleachCustomFxEmitter> emitters = new ArrayList<>();
        JsonArray emitterArray = GsonHelper.m_13832_(json, "emitters", new JsonArray());
        // Entries in emitters that are not JSON objects are skipped without any warning.
        for (JsonElement element : emitterArray) {
            if (element.isJsonObject()) {
                emitters.add(BleachCustomFxEmitter.fromJson(element.getAsJsonObject()));
            }
        }
        // An effect with no usable emitters gets one emitter built from an empty object, which
        // therefore carries every emitter default.
        if (emitters.isEmpty()) {
            emitters.add(BleachCustomFxEmitter.fromJson(new JsonObject()));
        }

        // List.copyOf makes the emitter list unmodifiable, so the record's list cannot be altered
        // after parsing.
        return new BleachCustomFxEffect(id, displayName, anchor, anchorDistance, primary, secondary, List.copyOf(emitters));
    }

    private static String sanitizeId(String value) {
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_");
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public enum Anchor {
        FEET("feet"), EYES("eyes"), FRONT("front");

        private final String id;

        Anchor(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        /**
         * Matching ignores case; null or unknown ids give FRONT, so this field never makes parsing
         * fail.
         */
        public static Anchor byId(String id) {
            if (id == null) {
                return FRONT;
            }
            String normalized = id.toLowerCase(Locale.ROOT);
            for (Anchor anchor : values()) {
                if (anchor.id.equals(normalized)) {
                    return anchor;
                }
            }
            return FRONT;
        }
    }
}
