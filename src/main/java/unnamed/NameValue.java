/*
 * Mutable pair of a string key and value with plain accessors; both stay null until set.
 */
package unnamed;

public final class NameValue {
    private String key;
    private String value;

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
