// Stand-in for Minecraft's RandomSource: a seedable random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override public void setSeed(long seed) { random.setSeed(seed); }
            @Override public float nextFloat() { return random.nextFloat(); }
        };
    }

    void setSeed(long seed);
    float nextFloat();
}
