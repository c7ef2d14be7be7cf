// Stand-in for the host class net.minecraft.world.level.block.RotatedPillarBlock: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class RotatedPillarBlock extends Block {
    public static final Property<Direction.Axis> f_55923_ = new Property<>("axis");

    public RotatedPillarBlock(String id) {
        super(id);
    }
}
