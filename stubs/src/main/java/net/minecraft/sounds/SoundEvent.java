// Stand-in for the host class net.minecraft.sounds.SoundEvent: only what the mod uses (see README, stubs/).
package net.minecraft.sounds;

public class SoundEvent {
}
