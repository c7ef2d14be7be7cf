// Stand-in for the host class net.minecraft.world.item.Items: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

public class Items {
    /**
     * A plain item here, not the game's air item backed by the air block.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42425_ = register("f_42425_", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties().m_41489_(new FoodProperties(8, 0.8F))));

    private static Item register(String id, Item item) {
        BuiltInRegistries.ITEM.register(new ResourceLocation(id), item);
        return item;
    }
}
