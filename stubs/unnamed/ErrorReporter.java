// Smallest type named by the library-internal FileCacheHelper (no caller in the app): logs a caught error
// with the module and step it came from.
package unnamed;

import android.util.Log;

public class ErrorReporter {
    public static void report(Throwable error, String module, String step) {
        Log.w("ErrorReporter", module + "/" + step, error);
    }
}
