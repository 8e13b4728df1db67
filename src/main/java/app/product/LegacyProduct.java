package app.product;

/* One java.util.Random per thread, for API levels where ThreadLocalRandom is unreliable. */
public final class LegacyProduct extends Product {

    private final ThreadLocal<java.util.Random> randoms = ThreadLocal.withInitial(java.util.Random::new);

    @Override
    public java.util.Random impl() {
        return randoms.get();
    }
}
