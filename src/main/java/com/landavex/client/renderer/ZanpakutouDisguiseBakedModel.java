/*
 * Wraps another BakedModel and forwards quads, the sprite, the overrides and three boolean queries
 * to it unchanged. m_7521_ always answers true and m_7442_ always returns the
 * ItemTransforms.f_111786_ constant, whatever the wrapped model reports. The only state is the
 * wrapped reference, so each forwarded answer reflects the original model at the moment of the
 * call.
 */
package com.landavex.client.renderer;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ZanpakutouDisguiseBakedModel implements BakedModel {
  private final BakedModel original;

  public ZanpakutouDisguiseBakedModel(BakedModel original) {
    this.original = original;
  }

  @Override
  public List<BakedQuad> m_213637_(BlockState state, Direction direction, RandomSource random) {
    return original.m_213637_(state, direction, random);
  }

  @Override
  public boolean m_7541_() {
    return original.m_7541_();
  }

  @Override
  public boolean m_7539_() {
    return original.m_7539_();
  }

  @Override
  public boolean m_7547_() {
    return original.m_7547_();
  }

  @Override
  public boolean m_7521_() {
    // Fixed to true; this is the one boolean query that does not ask the wrapped model.
    return true;
  }

  @Override
  public TextureAtlasSprite m_6160_() {
    return original.m_6160_();
  }

  @Override
  public ItemTransforms m_7442_() {
    // Ignores the wrapped model's transforms, so any display-context adjustments defined there are
    // not used through this wrapper.
    return ItemTransforms.f_111786_;
  }

  @Override
  public ItemOverrides m_7343_() {
    return original.m_7343_();
  }
}
