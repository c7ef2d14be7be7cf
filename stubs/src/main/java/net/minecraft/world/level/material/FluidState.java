// Stand-in for the host class net.minecraft.world.level.material.FluidState: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean m_76178_() {
        return empty;
    }
}
