package unnamed;

import java.io.File;

/** Progress of one image compression. */
public interface ImageCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
