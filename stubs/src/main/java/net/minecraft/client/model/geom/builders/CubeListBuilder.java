// Stand-in for the host class net.minecraft.client.model.geom.builders.CubeListBuilder: only what the mod uses (see README, stubs/).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u;
    private int v;

    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        return m_171488_(x, y, z, width, height, depth, CubeDeformation.f_171458_);
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        cubes.add(new ModelPart.Cube(x - grow.growX, y - grow.growY, z - grow.growZ,
            x + width + grow.growX, y + height + grow.growY, z + depth + grow.growZ, u, v));
        return this;
    }

    /**
     * Returns the live list; the public class returns an immutable copy.
     */
    List<ModelPart.Cube> cubes() {
        return cubes;
    }
}
