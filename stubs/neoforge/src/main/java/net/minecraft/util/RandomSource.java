// Stand-in for Minecraft's RandomSource, not the real game: java.util.Random underneath.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        // Each instance only wraps its own java.util.Random, so it has no setSeed or fork, unlike
        // Minecraft's RandomSource.
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public double nextDouble() { return r.nextDouble(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public boolean nextBoolean() { return r.nextBoolean(); }
        };
    }

    int nextInt(int bound);

    double nextDouble();

    float nextFloat();

    boolean nextBoolean();
}
