package unnamed;

/**
 * Name/value pair with final fields; name must be non-null, value may be null.
 */
public class NameValuePair implements NamedEntry {
    public final String name;
    public final String value;

    public NameValuePair(String str, String object) {
        if (str != null) {
            this.name = str;
            this.value = object;
            return;
        }
        throw new IllegalArgumentException("Name may not be null");
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
