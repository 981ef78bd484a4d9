// Smallest type named by the library-internal FileCacheHelper (no caller in the app): a directory of
// entries, one file "<key>.0" each, written through an editor and committed by renaming. Flush and
// close drop the oldest entries beyond the size and count limits.
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Trimming orders entries by lastModified and deletes from the oldest until both the count and the
 * summed length fit. No limit applies between flushes, the count is unlimited until set, and
 * delete() empties the directory but keeps it.
 */
public final class FileCacheStore {
    private final File directory;
    private final long maxSize;
    private int maxFileCount = Integer.MAX_VALUE;

    private FileCacheStore(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static FileCacheStore open(File directory, long maxSize) throws IOException {
        directory.mkdirs();
        if (!directory.isDirectory()) {
            throw new IOException("not a directory: " + directory);
        }
        return new FileCacheStore(directory, maxSize);
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public File getDirectory() {
        return directory;
    }

    public Editor edit(String key) {
        return new Editor(key);
    }

    public void remove(String key) throws IOException {
        File file = new File(directory, key + ".0");
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public void flush() {
        trim();
    }

    public void close() {
        trim();
    }

    public void delete() throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
            }
        }
    }

    private void trim() {
        File[] entries = directory.listFiles((dir, name) -> name.endsWith(".0"));
        if (entries == null) {
            return;
        }
        Arrays.sort(entries, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File entry : entries) {
            size += entry.length();
        }
        int count = entries.length;
        for (int i = 0; i < entries.length && (count > maxFileCount || size > maxSize); i++) {
            size -= entries[i].length();
            count--;
            entries[i].delete();
        }
    }

    public final class Editor {
        private final String key;

        Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream() throws IOException {
            return new FileOutputStream(new File(directory, key + ".0.tmp"));
        }

        public void commit() throws IOException {
            File tmp = new File(directory, key + ".0.tmp");
            if (!tmp.renameTo(new File(directory, key + ".0"))) {
                throw new IOException("cannot commit " + key);
            }
        }
    }
}
