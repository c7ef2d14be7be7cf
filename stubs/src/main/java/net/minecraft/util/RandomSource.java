// Stand-in for the host class net.minecraft.util.RandomSource: only what the mod uses (see README, stubs/).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        // This stub is backed by java.util.Random, not the game's own generators, so the number
        // sequences differ.
        return new JavaRandom(new Random());
    }

    double m_188500_();

    float m_188501_();

    default float nextFloat() {
        return m_188501_();
    }

    int m_188503_(int bound);

    record JavaRandom(Random random) implements RandomSource {
        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }
    }
}
