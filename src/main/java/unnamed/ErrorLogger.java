/*
 * Writes an error-level message under the given tag to the Android log.
 */
package unnamed;

import android.util.Log;

public class ErrorLogger {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
