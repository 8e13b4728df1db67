package app.base;

import app.product.LegacyProduct;
import app.product.Product;

/* Makes the platform's default random generator; subclasses may pick a better one. */
public class BaseFactory {

    public Product create() {
        return new LegacyProduct();
    }
}
