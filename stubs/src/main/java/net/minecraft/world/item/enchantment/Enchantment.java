// Stand-in for the host class net.minecraft.world.item.enchantment.Enchantment: only what the mod uses (see README, stubs/).
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String id;

    public Enchantment(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
