// Stand-in for the host class net.minecraft.world.item.ArmorItem: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties);
    }

    public enum Type {
        HELMET
    }
}
