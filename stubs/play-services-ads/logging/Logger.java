// Stands in for the Google Mobile Ads client logger: error and warning go to android.util.Log under "Ads".
package logging;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Ads";

    private Logger() {
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void warning(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
