package app.factory;

/* The Android API level, read once by reflection so that a plain JVM also works. */
public final class ApiLevel {

    /**
     * Build.VERSION.SDK_INT when it can be read and is above 0, else null.
     */
    public static final Integer sdkInt;

    static {
        Integer level = null;
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (value instanceof Integer && (Integer) value > 0) {
                level = (Integer) value;
            }
        } catch (Throwable e) {
            // not on Android: the level stays unknown
        }
        sdkInt = level;
    }
}
