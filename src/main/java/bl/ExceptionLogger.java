/*
 * Logs a throwable with its stack trace at warning level.
 */
package bl;

import android.util.Log;

public class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
