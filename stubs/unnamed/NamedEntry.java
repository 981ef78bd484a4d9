// Smallest type named by the library-internal NameValuePair (no caller in the app): a named value.
package unnamed;

public interface NamedEntry {
    String getName();

    String getValue();
}
