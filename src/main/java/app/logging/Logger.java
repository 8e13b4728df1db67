package app.logging;

import android.util.Log;

/* Process-wide logger of the constraint trackers; writes to logcat from its minimum level up. */
public class Logger {

    private static final String TAG_PREFIX = "WM-";

    // Log tags are limited to 23 characters, so at most 20 follow the prefix.
    private static final int MAX_PREFIXED_TAG_LENGTH = 23 - TAG_PREFIX.length();

    private static Logger instance;

    public final int minimumLevel;

    public Logger(int minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    /**
     * The shared logger; debug lines are dropped at its default level, INFO.
     */
    public static synchronized Logger get() {
        if (instance == null) {
            instance = new Logger(Log.INFO);
        }
        return instance;
    }

    /**
     * "WM-" followed by the first 20 characters of tag, e.g. "WM-BrdcstRcvrCnstrntTr".
     */
    public static String tag(String tag) {
        if (tag.length() > MAX_PREFIXED_TAG_LENGTH) {
            tag = tag.substring(0, MAX_PREFIXED_TAG_LENGTH);
        }
        return TAG_PREFIX + tag;
    }

    public void debug(String tag, String message, Throwable... throwables) {
        if (minimumLevel <= Log.DEBUG) {
            if (throwables != null && throwables.length >= 1) {
                Log.d(tag, message, throwables[0]);
            } else {
                Log.d(tag, message);
            }
        }
    }
}
