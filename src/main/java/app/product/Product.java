package app.product;

import kotlin.random.Random;

/* A kotlin.random.Random that takes its numbers from a java.util.Random. */
public abstract class Product extends Random {

    public abstract java.util.Random impl();

    /**
     * The upper bitCount bits of a random int; 0 when bitCount is 0.
     */
    @Override
    public int nextBits(int bitCount) {
        return (impl().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
