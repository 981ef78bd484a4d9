// Smallest type named by the library-internal StoragePathProvider (no caller in the app): joins a
// base path and segments with the file separator.
package unnamed;

import java.io.File;

public class PathBuilder {
    private final StringBuilder path = new StringBuilder();

    public void setBase(String base) {
        path.setLength(0);
        path.append(base);
    }

    public void setBase(File base) {
        setBase(base.getAbsolutePath());
    }

    public void append(String segment) {
        if (path.length() > 0 && path.charAt(path.length() - 1) != File.separatorChar) {
            path.append(File.separatorChar);
        }
        path.append(segment);
    }

    public String build() {
        return path.toString();
    }
}
