/*
 * Immutable name/value pair for the Apache HTTP API that throws IllegalArgumentException for a
 * null name but accepts a null value.
 */
package unnamed;

public class NameValuePair implements org.apache.http.NameValuePair {
    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
        if (name != null) {
            this.name = name;
            this.value = value;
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
