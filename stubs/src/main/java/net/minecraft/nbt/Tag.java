// Stand-in for the host class net.minecraft.nbt.Tag: only what the mod uses (see README, stubs/).
package net.minecraft.nbt;

public abstract class Tag {
}
