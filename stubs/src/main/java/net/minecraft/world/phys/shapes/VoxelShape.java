// Stand-in for the host class net.minecraft.world.phys.shapes.VoxelShape: only what the mod uses (see README, stubs/).
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    private final boolean empty;

    public VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean m_83281_() {
        return empty;
    }
}
