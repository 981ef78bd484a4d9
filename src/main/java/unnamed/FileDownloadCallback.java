package unnamed;

import java.io.File;

/** Progress of a file job (a compression or a download) that ends in a file. */
public interface FileDownloadCallback {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
