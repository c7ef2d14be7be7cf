/*
 * Bundles a size scale, an intensity multiplier and two colours for one effect. of and each with
 * method return a copy passed through clamped, which limits scale to 0.15–6 and intensity to
 * 0.15–5 but keeps the colours as given.
 */
package com.landavex.fx;

public record BleachParticleSettings(float scale, float intensity, BleachFxColor primaryColor, BleachFxColor secondaryColor) {
    /**
     * Skips clamped because 1.0 already lies inside both ranges.
     */
    public static BleachParticleSettings defaults(BleachParticlePreset preset) {
        return new BleachParticleSettings(1.0F, 1.0F, preset.primaryColor(), preset.secondaryColor());
    }

    public static BleachParticleSettings of(float scale, float intensity, BleachParticlePreset preset) {
        return new BleachParticleSettings(
                scale,
                intensity,
                preset.primaryColor(),
                preset.secondaryColor()
        ).clamped();
    }

    public BleachParticleSettings withScale(float scale) {
        return new BleachParticleSettings(scale, intensity, primaryColor, secondaryColor).clamped();
    }

    public BleachParticleSettings withIntensity(float intensity) {
        return new BleachParticleSettings(scale, intensity, primaryColor, secondaryColor).clamped();
    }

    public BleachParticleSettings withColors(BleachFxColor primaryColor, BleachFxColor secondaryColor) {
        return new BleachParticleSettings(
                scale,
                intensity,
                primaryColor,
                secondaryColor
        ).clamped();
    }

    /**
     * Scales a base particle count by intensity and never returns less than one: base 20 at
     * intensity 0.15 gives 3, while base 2 gives round(0.3)=0, which is raised to 1.
     */
    public int particles(int baseCount) {
        return Math.max(1, Math.round(baseCount * intensity));
    }

    public BleachParticleSettings clamped() {
        return new BleachParticleSettings(
                clamp(scale, 0.15F, 6.0F),
                clamp(intensity, 0.15F, 5.0F),
                primaryColor,
                secondaryColor
        );
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
