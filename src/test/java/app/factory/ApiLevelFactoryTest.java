/*
 * Checks which Product ApiLevelFactory.create returns for a given ApiLevel.sdkInt. Each test sets
 * that static through reflection, and restoreLevel puts it back after every test.
 */
package app.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.product.LegacyProduct;
import app.product.Product;
import app.productimpl.ModernProduct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.factory") // lets the test set ApiLevel.sdkInt
public class ApiLevelFactoryTest {

    /**
     * Captured when JUnit builds the test instance, before any test changes the static, so
     * restoreLevel can put it back; otherwise a level set by one test would carry over into the
     * next.
     */
    private final Integer level = ApiLevel.sdkInt;

    @After
    public void restoreLevel() {
        ReflectionHelpers.setStaticField(ApiLevel.class, "sdkInt", level);
    }

    private Product createAt(Integer sdkInt) {
        ReflectionHelpers.setStaticField(ApiLevel.class, "sdkInt", sdkInt);
        return new ApiLevelFactory().create();
    }

    @Test
    public void createGivesAWorkingRandomForThisDevice() {
        // Relies on the runner's default level being 35. At that level create gives ModernProduct,
        // whose nextInt(10) stays within 0 to 9 over 100 draws.
        assertEquals(Integer.valueOf(35), level);
        Product random = new ApiLevelFactory().create();
        assertEquals(ModernProduct.class, random.getClass());
        for (int i = 0; i < 100; i++) {
            int n = random.nextInt(10);
            assertTrue(n >= 0 && n < 10);
        }
    }

    @Test
    public void onlyAKnownLevelBelow34GetsTheFallback() {
        // 33, the only level below 34 shown here, gets LegacyProduct; 34 and an unknown (null)
        // level both get ModernProduct.
        assertEquals(LegacyProduct.class, createAt(33).getClass());
        assertEquals(ModernProduct.class, createAt(34).getClass());
        assertEquals(ModernProduct.class, createAt(null).getClass());
    }
}
