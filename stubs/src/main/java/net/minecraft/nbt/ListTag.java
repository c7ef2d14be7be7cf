// Stand-in for the host class net.minecraft.nbt.ListTag: only what the mod uses (see README, stubs/).
package net.minecraft.nbt;

public class ListTag extends Tag {
}
