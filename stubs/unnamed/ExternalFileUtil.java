// Smallest type named by the library-internal StoragePathProvider (no caller in the app): the file
// name of a png, prefixed with the package so that apps sharing external storage do not collide.
package unnamed;

import android.content.Context;

public class ExternalFileUtil {
    public static String getFileName(Context context, String name) {
        return context.getPackageName() + "." + name + ".png";
    }
}
