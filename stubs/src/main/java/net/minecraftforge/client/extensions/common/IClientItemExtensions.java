// Stand-in for the host class net.minecraftforge.client.extensions.common.IClientItemExtensions: only what the mod uses (see README, stubs/).
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemStack;

/**
 * The of method calls initializeClient every time it runs, whereas Forge calls it once per item
 * and keeps the result.
 */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return Minecraft.m_91087_().getBlockEntityWithoutLevelRenderer();
    }

    static IClientItemExtensions of(ItemStack stack) {
        IClientItemExtensions[] found = {DEFAULT};
        stack.m_41720_().initializeClient(extensions -> found[0] = extensions);
        return found[0];
    }
}
