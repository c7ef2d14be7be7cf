/*
 * Describes one particle emitter inside a custom effect: its shape, its particle kind, which
 * effect color it uses, how many particles it makes, and the geometry and motion values that
 * BleachCustomFxPlayer reads. fromJson supplies a default for every field and clamps most numbers
 * to fixed ranges. resolveColor maps the color slot onto the colors of the effect that owns the
 * emitter.
 */
package com.landavex.fx;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.util.GsonHelper;

public record BleachCustomFxEmitter(String name,
                                    BleachCustomFxShape shape,
                                    BleachCustomFxParticle particle,
                                    ColorSlot color,
                                    int count,
                                    float size,
                                    BleachFxVector offset,
                                    BleachFxVector spread,
                                    BleachFxVector velocity,
                                    float speed,
                                    float randomness,
                                    float arcStart,
                                    float arcEnd,
                                    float turns) {
    public static BleachCustomFxEmitter fromJson(JsonObject json) {
        // Clamp ranges are: count 1 to 512, size 0.05 to 8, speed 0 to 4, randomness 0 to 2 and
        // turns 0.1 to 12. arcStart and arcEnd are left unclamped, so they can be any number of
        // degrees and arcStart may exceed arcEnd. By default an emitter is a point shape of 24
        // dust particles in the primary color, with a spread of (0, 0.35, 0.35).
        return new BleachCustomFxEmitter(
                GsonHelper.m_13851_(json, "name", "emitter"),
                BleachCustomFxShape.byId(GsonHelper.m_13851_(json, "shape", "point")),
                BleachCustomFxParticle.byId(GsonHelper.m_13851_(json, "particle", "dust")),
                ColorSlot.byId(GsonHelper.m_13851_(json, "color", "primary")),
                clamp(GsonHelper.m_13824_(json, "count", 24), 1, 512),
                clamp(GsonHelper.m_13820_(json, "size", 1.0F), 0.05F, 8.0F),
                BleachFxVector.read(json, "offset", BleachFxVector.ZERO),
                BleachFxVector.read(json, "spread", new BleachFxVector(0.0D, 0.35D, 0.35D)),
                BleachFxVector.read(json, "velocity", BleachFxVector.ZERO),
                clamp(GsonHelper.m_13820_(json, "speed", 1.0F), 0.0F, 4.0F),
                clamp(GsonHelper.m_13820_(json, "randomness", 0.0F), 0.0F, 2.0F),
                GsonHelper.m_13820_(json, "arcStart", -120.0F),
                GsonHelper.m_13820_(json, "arcEnd", 120.0F),
                clamp(GsonHelper.m_13820_(json, "turns", 1.0F), 0.1F, 12.0F)
        );
    }

    /**
     * MIX blends the two effect colors at weight 0.5. The switch lists every ColorSlot, so a new
     * slot must also get a case here.
     */
    public BleachFxColor resolveColor(BleachCustomFxEffect effect) {
        return switch (this.color) {
            case PRIMARY -> effect.primaryColor();
            case SECONDARY -> effect.secondaryColor();
            case MIX -> effect.primaryColor().mix(effect.secondaryColor(), 0.5F);
        };
    }

    /**
     * Keeps the value inside min and max; for example, a count of 1000 becomes 512 and a count of
     * 0 becomes 1.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public enum ColorSlot {
        PRIMARY("primary"), SECONDARY("secondary"), MIX("mix");

        private final String id;

        ColorSlot(String id) {
            this.id = id;
        }

        /**
         * The lookup ignores case; null or unknown ids give PRIMARY.
         */
        public static ColorSlot byId(String id) {
            if (id == null) {
                return PRIMARY;
            }
            String normalized = id.toLowerCase(Locale.ROOT);
            for (ColorSlot slot : values()) {
                if (slot.id.equals(normalized)) {
                    return slot;
                }
            }
            return PRIMARY;
        }
    }
}
