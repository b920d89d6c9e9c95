/*
 * Key-value node with next and previous links; equality and hashing use only the key, so entries
 * with equal keys match.
 */
package unnamed;

final class MapEntry {
    Object key;
    Object value;
    MapEntry next;
    MapEntry previous;

    MapEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public final boolean equals(Object obj) {
        return key.equals(((MapEntry) obj).key);
    }

    public final int hashCode() {
        return key.hashCode();
    }
}
