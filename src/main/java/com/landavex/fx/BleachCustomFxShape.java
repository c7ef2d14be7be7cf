/*
 * Lists the geometric layouts an emitter can use, each handled by its own sampler in
 * BleachCustomFxPlayer. byId reads a JSON name while ignoring case, and gives POINT for null or
 * unknown names.
 */
package com.landavex.fx;

import java.util.Locale;

public enum BleachCustomFxShape {
    POINT("point"),
    LINE("line"),
    ARC("arc"),
    RING("ring"),
    BURST("burst"),
    SPIRAL("spiral");

    private final String id;

    BleachCustomFxShape(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    public static BleachCustomFxShape byId(String id) {
        if (id == null) {
            return POINT;
        }
        String normalized = id.toLowerCase(Locale.ROOT);
        for (BleachCustomFxShape shape : values()) {
            if (shape.id.equals(normalized)) {
                return shape;
            }
        }
        return POINT;
    }
}
