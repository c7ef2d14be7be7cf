// Stand-in for the host class net.minecraft.nbt.CompoundTag: only what the mod uses (see README, stubs/).
package net.minecraft.nbt;

public class CompoundTag extends Tag {
}
