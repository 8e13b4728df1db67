/*
 * Chooses the product by API level: a known level below 34 gives LegacyProduct, and anything else
 * gives ModernProduct.
 */
package app.factory;

import app.base.BaseFactory;
import app.product.LegacyProduct;
import app.product.Product;
import app.productimpl.ModernProduct;

public class ApiLevelFactory extends BaseFactory {
    @Override
    public final Product create() {
        // an unknown API level counts as 34 or newer
        Integer num = ApiLevel.sdkInt;
        return (num != null && num.intValue() < 34) ? new LegacyProduct() : new ModernProduct();
    }
}
