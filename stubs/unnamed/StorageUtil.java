// Smallest type named by the library-internal LogCacheTask (no caller in the app).
package unnamed;

import android.os.Environment;

public class StorageUtil {
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
