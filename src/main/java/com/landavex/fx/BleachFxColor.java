/*
 * Holds an RGB colour as three floats, along with named constants that the particle presets use.
 * fromHex parses six-digit hex text into 0–1 channels, and mix blends two colours linearly.
 * asVector hands the channels to JOML clamped into 0–1, while the record itself stores whatever
 * floats it is given.
 */
package com.landavex.fx;

import java.util.Locale;

import org.joml.Vector3f;

public record BleachFxColor(float red, float green, float blue) {
    public static final BleachFxColor GETSUGA_BLUE = new BleachFxColor(0.10F, 0.65F, 1.00F);
    public static final BleachFxColor REIATSU_WHITE = new BleachFxColor(0.90F, 1.00F, 1.00F);
    public static final BleachFxColor BANKAI_BLACK = new BleachFxColor(0.02F, 0.02F, 0.03F);
    public static final BleachFxColor PURE_BLACK = new BleachFxColor(0.001F, 0.001F, 0.001F);
    public static final BleachFxColor FLAME_BLACK = new BleachFxColor(0.012F, 0.008F, 0.018F);
    public static final BleachFxColor GETSUGA_RED = new BleachFxColor(0.90F, 0.03F, 0.02F);
    public static final BleachFxColor KIDO_PINK = new BleachFxColor(1.00F, 0.20F, 0.55F);
    public static final BleachFxColor SHUNPO_GOLD = new BleachFxColor(1.00F, 0.82F, 0.25F);
    public static final BleachFxColor CERO_GREEN = new BleachFxColor(0.25F, 1.00F, 0.45F);

    /**
     * Only the returned vector is clamped, so a colour built from out-of-range floats still yields
     * 0–1 channels here.
     */
    public Vector3f asVector() {
        return new Vector3f(clamp(red), clamp(green), clamp(blue));
    }

    public static BleachFxColor fromHex(String value, BleachFxColor fallback) {
        if (value == null || value.isBlank()) return fallback;
        String hex = value.trim().toLowerCase(Locale.ROOT);
        if (hex.startsWith("#")) hex = hex.substring(1);
        // Only exactly six hex digits are accepted, after trimming and removing one leading '#';
        // "#fff" or an eight-digit value returns the fallback.
        if (hex.length() != 6) return fallback;

        try {
            // Example: "#1AA5FF" becomes 0x1AA5FF, giving red 26/255≈0.10, green 165/255≈0.65 and
            // blue 255/255=1.0.
            int rgb = Integer.parseInt(hex, 16);
            float red = ((rgb >> 16) & 0xFF) / 255.0F;
            float green = ((rgb >> 8) & 0xFF) / 255.0F;
            float blue = (rgb & 0xFF) / 255.0F;
            return new BleachFxColor(red, green, blue);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    public BleachFxColor mix(BleachFxColor other, float amount) {
        // amount is clamped to 0–1, so 0.25 gives 75% of this colour and 25% of other, and 2.0
        // acts as 1.0 and returns other's channels.
        float clampedAmount = clamp(amount);
        float inverse = 1.0F - clampedAmount;
        return new BleachFxColor(
                red * inverse + other.red * clampedAmount,
                green * inverse + other.green * clampedAmount,
                blue * inverse + other.blue * clampedAmount
        );
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
