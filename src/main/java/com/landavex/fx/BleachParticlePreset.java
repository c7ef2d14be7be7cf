/*
 * Lists nine particle presets, each pairing a lowercase id and a display name with a primary and a
 * secondary BleachFxColor. ids exposes the ids in declaration order, and byId finds a preset by id
 * regardless of case. BleachParticleSettings takes its colours from these two preset colours.
 */
package com.landavex.fx;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum BleachParticlePreset {
    GETSUGA_TENSHOU("getsuga", "Getsuga Tenshou", BleachFxColor.GETSUGA_BLUE, BleachFxColor.REIATSU_WHITE),
    TENSA_GETSUGA("tensa_getsuga", "Tensa Getsuga Tenshou", BleachFxColor.BANKAI_BLACK, BleachFxColor.GETSUGA_RED),
    FINAL_GETSUGA("final_getsuga", "Final Getsuga Tenshou", BleachFxColor.PURE_BLACK, BleachFxColor.FLAME_BLACK),
    REIATSU_AURA("reiatsu", "Reiatsu Aura", BleachFxColor.GETSUGA_BLUE, BleachFxColor.REIATSU_WHITE),
    SHUNPO_STEP("shunpo", "Shunpo Step", BleachFxColor.SHUNPO_GOLD, BleachFxColor.REIATSU_WHITE),
    KIDO_CHARGE("kido", "Kido Charge", BleachFxColor.KIDO_PINK, BleachFxColor.REIATSU_WHITE),
    HADO_ONE("hado_one", "Hado #1 Sho", BleachFxColor.REIATSU_WHITE, BleachFxColor.REIATSU_WHITE),
    CERO_SMALL("cero_small", "Small Cero", BleachFxColor.CERO_GREEN, BleachFxColor.REIATSU_WHITE),
    BANKAI_RELEASE("bankai", "Bankai Release", BleachFxColor.BANKAI_BLACK, BleachFxColor.GETSUGA_BLUE);

    /**
     * Built once during class initialisation, after every constant exists, so ids() hands back
     * this same array on each call, in declaration order.
     */
    private static final String[] IDS = Arrays.stream(values()).map(BleachParticlePreset::id).toArray(String[]::new);

    private final String id;
    private final String displayName;
    private final BleachFxColor primaryColor;
    private final BleachFxColor secondaryColor;

    BleachParticlePreset(String id, String displayName, BleachFxColor primaryColor, BleachFxColor secondaryColor) {
        this.id = id;
        this.displayName = displayName;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public BleachFxColor primaryColor() {
        return primaryColor;
    }

    public BleachFxColor secondaryColor() {
        return secondaryColor;
    }

    public static String[] ids() {
        return IDS;
    }

    /**
     * Lowercases the input with Locale.ROOT so "Getsuga" matches "getsuga", then scans the
     * constants in order; an unknown id gives an empty Optional, and because all nine ids differ
     * at most one preset can match.
     */
    public static Optional<BleachParticlePreset> byId(String id) {
        String normalized = id.toLowerCase(Locale.ROOT);
        return Arrays.stream(values()).filter(preset -> preset.id.equals(normalized)).findFirst();
    }
}
