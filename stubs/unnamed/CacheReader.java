// Smallest type named by the library-internal FileCacheHelper (no caller in the app): the bytes of one
// committed entry of a FileCacheStore.
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CacheReader {
    public static byte[] read(FileCacheStore store, String key) throws IOException {
        return Files.readAllBytes(new File(store.getDirectory(), key + ".0").toPath());
    }
}
