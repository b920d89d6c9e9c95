/*
 * Keeps key-value pairs in a Hashtable for lookup and also chains them in a doubly linked list
 * ordered by each key's latest put. Each MapEntry is stored in the Hashtable as both key and
 * value, and lookups reuse one shared probe entry whose key is swapped in before the Hashtable is
 * queried. head is the oldest entry and tail the newest; following previous walks from head toward
 * tail, and following next walks back. When key and value classes are given, they are checked on
 * access and a mismatch throws ClassCastException.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class InsertionOrderedTable {

    private final Hashtable table;
    private MapEntry head;
    private MapEntry tail;
    private Class keyClass;
    private Class valueClass;

    public InsertionOrderedTable() {
        this(null, null);
    }

    public InsertionOrderedTable(final Class keyClass, final Class valueClass) {
        table = new Hashtable();
        head = null;
        tail = null;
        this.keyClass = null;
        this.valueClass = null;
        // setup our probe
        probeEntry = new MapEntry(null, null);

        this.keyClass = keyClass;
        this.valueClass = valueClass;
    }

    private void checkKeyType(final Object key) {
        if ((keyClass != null) && (!keyClass.isInstance(key))) {
            throw new ClassCastException(
                    new StringBuffer().append("Received key of ").append(key.getClass()).append(" but we require ").append(this.keyClass).toString());
        }
    }

    public final void clear() {
        table.clear();
        tail = null;
        head = null;
    }

    public final Object get(final Object key) {
        checkKeyType(key);

        final MapEntry entry = findEntry(key);
        if (null == entry) {
            return null;
        }

        return entry.value;
    }

    private MapEntry findEntry(final Object key) {
        probeEntry.key = key;
        return (MapEntry) table.get(probeEntry);
    }

    private final MapEntry probeEntry;

    /**
     * Detaches an entry by joining its neighbours. When it is head, head moves to its newer
     * neighbour, and when it is tail, tail moves to its older one. For A, B, C put in that order,
     * unlinking B sets C.next to A and A.previous to C.
     */
    private void unlinkEntry(final MapEntry entry) {
        if (!isLinked(entry)) {
            return;
        }

        // remove our entry from the list
        // update our head first
        if (entry == head) {
            head = entry.previous;
        } else {
            final MapEntry next = entry.next;
            next.previous = entry.previous;
        }

        // now our tail
        if (entry == tail) {
            tail = entry.next;
        } else {
            final MapEntry previous = entry.previous;
            previous.next = entry.next;
        }

        entry.previous = null;
        entry.next = null;
    }

    /**
     * Check if this entry is on our list
     */
    private boolean isLinked(final MapEntry entry) {
        // A lone entry has no neighbours, so it counts as linked only by being head or tail.
        if ((entry.previous == null) && (entry.next == null) && (entry != head) && (entry != tail)) {
            return false;
        }
        return true;
    }

    public final Object remove(final Object key) {
        checkKeyType(key);

        final MapEntry entry = findEntry(key);
        if (null == entry) {
            return null;
        }

        // The Hashtable maps each entry to itself, so removing by the entry object drops the
        // mapping found for the key.
        table.remove(entry);

        // remove our entry from the list
        this.unlinkEntry(entry);

        return entry.value;
    }

    public final String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append('{');
        MapEntry currentEntry = head;
        while (currentEntry != null) {
            buffer.append(currentEntry.key);
            buffer.append('=');
            buffer.append(currentEntry.value);
            // Walking from head through previous lists entries oldest first, so puts of a=1 then
            // b=2 print {a=1, b=2}.
            if (currentEntry.previous != null) {
                buffer.append(", ");
            }
            currentEntry = currentEntry.previous;
        }
        buffer.append('}');
        return buffer.toString();
    }

    public final Object put(final Object key, final Object value) {
        // Reading first fetches the prior value to return, and it also applies the key type check
        // before anything changes.
        final Object oldVal = this.get(key);

        if (true) {
            if ((this.valueClass != null) && (!this.valueClass.isInstance(value))) {
                throw new ClassCastException(
                        new StringBuffer().append("Received value of ").append(value.getClass()).append(" but we require ").append(this.valueClass).toString());
            }
        }

        MapEntry entry;

        // replace if we can
        if (null != (entry = this.findEntry(key))) {
            entry.value = value;
        } else {
            entry = new MapEntry(key, value);
            table.put(entry, entry);
        }

        if (true) {
            // A put on an existing key moves that entry to the newest end: after puts of a and b,
            // putting a again gives the order b, a.
            if (this.isLinked(entry)) {
                this.unlinkEntry(entry);
            }

            // The first entry becomes both head and tail; otherwise the new entry is chained
            // behind the current tail and takes its place.
            if ((null == head) && (null == tail)) {
                entry.previous = null;
                entry.next = null;

                tail = entry;
                head = entry;
            } else {
                entry.next = tail;
                tail.previous = entry;
                entry.previous = null;

                // update our tail
                tail = entry;
            }
        }
        return oldVal;
    }

    public final Enumeration keys() {
        return new TreeEnumerator(this, false, false);
    }

    /**
     * Gives code in this package direct access to a table's newest entry.
     */
    static MapEntry tailOf(final InsertionOrderedTable that) {
        return that.tail;
    }
}
