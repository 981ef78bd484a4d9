// Smallest type named by the library-internal FileCacheHelper (no caller in the app): encrypted bytes and
// the URL they go to.
package unnamed;

public class EncryptedPayload {
    public final byte[] data;
    public final String target;

    public EncryptedPayload(byte[] data, String target) {
        this.data = data;
        this.target = target;
    }
}
