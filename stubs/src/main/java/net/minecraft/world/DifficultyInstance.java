// Stand-in for the host class net.minecraft.world.DifficultyInstance: only what the mod uses (see README, stubs/).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty, long dayTime) {
        this.difficulty = difficulty;
    }
}
