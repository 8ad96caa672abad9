// Stand-in for Minecraft's RandomSource (not the game's code): a seedable random source over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Only three methods; Minecraft's RandomSource also has nextFloat, nextLong and fork.
 */
public interface RandomSource {
    int nextInt(int bound);

    double nextDouble();

    void setSeed(long seed);

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public void setSeed(long seed) {
                random.setSeed(seed);
            }
        };
    }
}
