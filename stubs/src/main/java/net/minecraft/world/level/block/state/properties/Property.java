// Stand-in for the host class net.minecraft.world.level.block.state.properties.Property: only what the mod uses (see README, stubs/).
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
    private final String name;

    public Property(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
