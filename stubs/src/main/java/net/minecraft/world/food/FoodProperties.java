// Stand-in for the host class net.minecraft.world.food.FoodProperties: only what the mod uses (see README, stubs/).
package net.minecraft.world.food;

public class FoodProperties {
}
