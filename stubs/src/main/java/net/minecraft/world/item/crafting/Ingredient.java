// Stand-in for the host class net.minecraft.world.item.crafting.Ingredient: only what the mod uses (see README, stubs/).
package net.minecraft.world.item.crafting;

public class Ingredient {
    public static final Ingredient f_43901_ = new Ingredient();
}
