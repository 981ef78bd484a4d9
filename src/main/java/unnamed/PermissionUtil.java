package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Permission checks and shareable file URIs for the chat screen. */
public class PermissionUtil {

    public static boolean hasPermissions(Context context, String... permissions) {
        return PermissionChecker.hasPermissions(context, permissions);
    }

    public static Uri getFileUri(Context context, File file) {
        return PermissionChecker.getFileUri(context, file);
    }
}
