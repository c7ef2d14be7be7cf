// Stand-in for the host class net.minecraft.sounds.SoundEvents: only what the mod uses (see README, stubs/).
package net.minecraft.sounds;

public class SoundEvents {
}
