/*
 * Every message goes to logcat at debug level under the tag AppLog.
 */
package logging;

import android.util.Log;

/** The app's one logger. */
public final class AppLog {
    public static void log(String message) {
        Log.d("AppLog", message);
    }
}
