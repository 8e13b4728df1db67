/*
 * Supplies Product's numbers from ThreadLocalRandom.current(), the calling thread's own generator.
 */
package app.productimpl;

import app.product.Product;

import java.util.concurrent.ThreadLocalRandom;

/* Backed by the platform's ThreadLocalRandom. */
public final class ModernProduct extends Product {

    @Override
    public java.util.Random impl() {
        return ThreadLocalRandom.current();
    }
}
