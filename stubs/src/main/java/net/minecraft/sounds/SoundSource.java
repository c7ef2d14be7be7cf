// Stand-in for the host class net.minecraft.sounds.SoundSource: only what the mod uses (see README, stubs/).
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL,
    HOSTILE,
    PLAYERS
}
