/*
 * Describes an offset in a local forward/right/up frame, read from JSON and turned into a world
 * Vec3 against a BleachFxBasis.
 */
package com.landavex.fx;

import com.google.gson.JsonObject;

import net.minecraft.util.GsonHelper;
import net.minecraft.world.phys.Vec3;

public record BleachFxVector(double forward, double right, double up) {
    public static final BleachFxVector ZERO = new BleachFxVector(0.0, 0.0, 0.0);

    /**
     * A missing key or a non-object value yields fallback unchanged; otherwise each axis absent
     * inside the object takes fallback's value for that axis.
     */
    public static BleachFxVector read(JsonObject json, String key, BleachFxVector fallback) {
        if (!json.has(key) || !json.get(key).isJsonObject()) return fallback;

        JsonObject vector = GsonHelper.m_13930_(json, key);
        return new BleachFxVector(
                GsonHelper.m_144742_(vector, "forward", fallback.forward),
                GsonHelper.m_144742_(vector, "right", fallback.right),
                GsonHelper.m_144742_(vector, "up", fallback.up)
        );
    }

    /**
     * Each basis axis goes through m_82490_ with its component times scale, and the three results
     * are joined with m_82549_.
     */
    public Vec3 resolve(BleachFxBasis basis, double scale) {
        return basis.forward().m_82490_(forward * scale)
                .m_82549_(basis.right().m_82490_(right * scale))
                .m_82549_(basis.up().m_82490_(up * scale));
    }

    public double largestAxis() {
        // Example: (−3, 1, 2) gives 3.
        return Math.max(Math.abs(forward), Math.max(Math.abs(right), Math.abs(up)));
    }
}
