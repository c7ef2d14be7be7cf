/*
 * Declares the mod's client key bindings as shared constants, with no logic of its own. Each
 * binding pairs a translation key and a default GLFW key under one shared category, and each uses
 * the in-game conflict context.
 */
package com.landavex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public final class BleachKeyMappings {
    /**
     * All bindings use this translation key as their category, so they are grouped under one
     * heading in the controls list.
     */
    public static final String CATEGORY = "key.categories.bleach_mod";

    /**
     * IN_GAME means the binding only counts as active while no screen is open, so typing in a GUI
     * does not trigger it; the first argument is the translation key for its label.
     */
    public static final KeyMapping GETSUGA_TENSHOU = new KeyMapping(
            "key.bleach_mod.getsuga_tenshou",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            CATEGORY
    );

    public static final KeyMapping CHARGE_REIATSU = new KeyMapping(
            "key.bleach_mod.charge_reiatsu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            CATEGORY
    );

    /**
     * Abilities 2 and 3 default to X and C, next to the Z default of the first ability binding, so
     * the three sit side by side on the bottom letter row.
     */
    public static final KeyMapping ZANPAKUTOU_ABILITY_2 = new KeyMapping(
            "key.bleach_mod.zanpakutou_ability_2",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    );

    public static final KeyMapping ZANPAKUTOU_ABILITY_3 = new KeyMapping(
            "key.bleach_mod.zanpakutou_ability_3",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            CATEGORY
    );

    /**
     * Defaults use single letter keys; the player can rebind any of them, so other code should
     * read these mappings rather than the raw GLFW codes.
     */
    public static final KeyMapping AWAKE = new KeyMapping(
            "key.bleach_mod.awake",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            CATEGORY
    );

    public static final KeyMapping USE_SKILL = new KeyMapping(
            "key.bleach_mod.use_skill",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            CATEGORY
    );

    public static final KeyMapping CHANGE_SKILL = new KeyMapping(
            "key.bleach_mod.change_skill",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            CATEGORY
    );

    public static final KeyMapping ACTIVATE_MASK = new KeyMapping(
            "key.bleach_mod.activate_mask",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            CATEGORY
    );

    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.bleach_mod.open_menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            CATEGORY
    );

    public static final KeyMapping DIMENSION_KEY = new KeyMapping(
            "key.bleach_mod.dimension_key",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            CATEGORY
    );

    public static final KeyMapping MEDITATE = new KeyMapping(
            "key.bleach_mod.meditate",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            CATEGORY
    );

    public static final KeyMapping SHEATHE_ZANPAKUTOU = new KeyMapping(
            "key.bleach_mod.sheathe_zanpakutou",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            CATEGORY
    );

    /**
     * The private constructor stops instances being made, since the class only holds static
     * constants.
     */
    private BleachKeyMappings() {
    }
}
