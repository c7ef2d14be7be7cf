// Stand-in for the host class net.minecraft.client.resources.model.SimpleBakedModel: only what the mod uses (see README, stubs/).
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    /**
     * The game's class has no MISSING and returns its baked quads, sprite and overrides; here
     * quads are empty and the others null.
     */
    public static final SimpleBakedModel MISSING = new SimpleBakedModel(new ResourceLocation("minecraft", "missing"));
    public final ResourceLocation id;

    public SimpleBakedModel(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction direction, RandomSource random) {
        return List.of();
    }

    @Override
    public boolean m_7541_() {
        return true;
    }

    @Override
    public boolean m_7539_() {
        return false;
    }

    @Override
    public boolean m_7547_() {
        return false;
    }

    @Override
    public boolean m_7521_() {
        return false;
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return null;
    }

    @Override
    public ItemTransforms m_7442_() {
        return ItemTransforms.f_111786_;
    }

    @Override
    public ItemOverrides m_7343_() {
        return null;
    }

    @Override
    public String toString() {
        return "SimpleBakedModel[" + id + "]";
    }
}
