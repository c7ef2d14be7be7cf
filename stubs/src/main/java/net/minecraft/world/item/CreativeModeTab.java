// Stand-in for the host class net.minecraft.world.item.CreativeModeTab: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

public class CreativeModeTab {
    public static class Builder {
    }
    public interface Output {
    }
    public interface DisplayItemsGenerator {
    }
    public static class ItemDisplayParameters {
    }
}
