/*
 * file() must be called before start(). start() opens the URI that PermissionChecker.getFileUri
 * returns with the APK MIME type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/** Hands a downloaded APK file to the system installer. */
public class ApkDownloader {
    private final Context context;
    private File file;

    ApkDownloader(Context context) {
        this.context = context;
    }

    public void file(File file) {
        this.file = file;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(PermissionChecker.getFileUri(context, file), "application/vnd.android.package-archive");
        // NEW_TASK allows a non-Activity context, and the read grant lets the installer open the
        // URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
