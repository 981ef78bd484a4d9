// Smallest type named by the library-internal StoragePathProvider (no caller in the app): the name
// and version its paths are derived from.
package unnamed;

public class AppInfo {
    private final String name;
    private final String version;

    public AppInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
