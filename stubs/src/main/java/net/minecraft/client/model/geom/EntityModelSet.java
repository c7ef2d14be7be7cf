// Stand-in for the host class net.minecraft.client.model.geom.EntityModelSet: only what the mod uses (see README, stubs/).
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();

    /**
     * Only the two player layers are registered, while the real set holds every vanilla layer and
     * fills them on resource reload.
     */
    public EntityModelSet() {
        register(ModelLayers.f_171162_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
        register(ModelLayers.f_171166_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, true), 64, 64));
    }

    public void register(ModelLayerLocation location, LayerDefinition definition) {
        if (roots.putIfAbsent(location, definition) != null) {
            throw new IllegalArgumentException("Duplicate layer definition: " + location);
        }
    }

    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }
}
