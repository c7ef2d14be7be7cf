// Stand-in for the host class net.minecraftforge.client.settings.KeyConflictContext: only what the mod uses (see README, stubs/).
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
