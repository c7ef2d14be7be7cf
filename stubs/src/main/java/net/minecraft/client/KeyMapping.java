// Stand-in for the host class net.minecraft.client.KeyMapping: only what the mod uses (see README, stubs/).
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private final String name;
    private final int keyCode;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        ALL.put(name, this);
    }

    public static KeyMapping byKey(int keyCode) {
        return ALL.values().stream().filter(k -> k.keyCode == keyCode).findFirst().orElse(null);
    }

    public static KeyMapping byName(String name) {
        return ALL.get(name);
    }

    public String getName() {
        return name;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean m_90857_() {
        return down;
    }

    public void click() {
        clickCount++;
    }

    public void setDown(boolean down) {
        // Pressing also counts a click here; the real setDown only sets the held flag, and clicks
        // come from its static click.
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }
}
