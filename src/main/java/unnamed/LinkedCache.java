package unnamed;

import java.util.Hashtable;

/**
 * <code>LinkedCache</code> is a hash table that also keeps its entries in a
 * linked queue, ordered from the oldest to the most recently added entry.
 * Items are retrieved by an explicit mapping (as with a normal
 * <code>Map</code>).
 */
public final class LinkedCache 
{
  // Has fast mapping capabilities
  private final Hashtable entries;
  // oldest entry of the queue
  private ListNode head;
  // most recently added entry of the queue
  private ListNode tail;
  // required key type, or null to skip the check
  private Class keyType;
  // required value type, or null to skip the check
  private Class valueType;
  // reusable lookup node, avoids allocating a node for every lookup
  private final ListNode probe;

  /** 
   * Constructs an empty <code>LinkedCache</code> with the default parameters.
   */
  public LinkedCache() {
    // Both types are null, so no key or value type check ever runs in an instance built here.
    this(null, null);
  }

  /* 
   * The given types are ignored; key and value type checking stays off.
   */
  private LinkedCache(Class keyClass, Class valueClass) {
    this.entries = new Hashtable();
    this.head = null;
    this.tail = null;
    this.keyType = null;
    this.valueType = null;
    // One shared probe node serves every lookup, so lookups must not run at the same time on one
    // instance; only the key of the probe is changed.
    this.probe = new ListNode(null, null);
  }

  /**
   * Throws a <code>ClassCastException</code> when instances differ in type
   */
  private void checkKeyType(final Object key)
  {
    // A null key passes this check while keyType is null; with a type set, a null key would fail
    // isInstance and then throw NullPointerException on key.getClass().
    if (this.keyType != null && this.keyType.isInstance(key) == false) {
      throw new ClassCastException("Received key of " + key.getClass() + " but we require " + this.keyType);
    }
  }

  /**
   * Returns the value to which the specified key is mapped in this hashtable,
   * or null if the hashtable contains no mapping for this key.
   *
   * @param    key key into the table
   * @return   value entered at key or null if no item exists there
   */
  public final Object get(final Object key)
  {
    this.checkKeyType(key);

    //
    // If we have not found anything then we return null
    //
    final ListNode result;
    if ((result = this.findEntry(key)) == null) {
      return null;
    }

    // 
    // otherwise, return the stored value
    //
    return result.value;
  }

  /**
   * Looks up the node stored for the given key.
   *
   * @param key  
   * @return a <code>ListNode</code> containing a key, value, and node metadata
   *
   * @see LinkedCache#get(Object)
   * @see LinkedCache#remove(Object)
   * @see LinkedCache#put(Object, Object)
   */
  private ListNode findEntry(final Object key)
  {
    //
    // find matching ListNode from the underlying hash without
    // constructing a new ListNode for each lookup
    // (i.e. re-use a reference since they're equal)
    //
    this.probe.key = key;
    // The table maps each node to itself, so the lookup relies on ListNode equality and hashing
    // matching on the key alone; the stored node, not the probe, comes back.
    return (ListNode) this.entries.get(this.probe);
  }

  /**
   * Properly disconnects a list node during removal operations
   */
  private void unlink(final ListNode mark)
  {
    // not linked, leave untouched (which had better not have links!!!)
    if (isLinked(mark) == false)
     return;

    //
    // link from next to previous
    //
    if (mark == this.tail) {
      // Removing the tail moves the tail back one node; for a single entry both head and tail
      // become null after the next branch.
      this.tail = mark.previous;
    } else {
      mark.next.previous = mark.previous;
    }

    //
    // link from previous to next
    //
    if (mark == this.head) {
      // Removing the head moves the head forward; the head's previous stays null because the old
      // head had none.
      this.head = mark.next;
    } else {
      mark.previous.next = mark.next;
    }

    //
    // unlink from this entry to others
    //
    mark.next = null;
    mark.previous = null;
  }

  /**
   * Determines if this ListNode is currently attached
   */
  private boolean isLinked(final ListNode mark)
  {
    // A lone node has no links, so head and tail identity is what marks it as queued; a node with
    // no links that is neither end counts as detached.
    return mark.previous != null || mark.next != null || (mark == this.head) || (mark == this.tail);
  }

  /**
   * Removes the mapping for this key from this hashtable if present.
   *
   * @param key key whose mapping is to be removed from the hashtable.
   * @return previous value associated with specified key, or <tt>null</tt>
   *	           if there was no mapping for key.  (A <tt>null</tt> return can
   *	           also indicate that the hashtable previously associated
   *	           <tt>null</tt> with the specified key.)
   */
  public final Object remove(final Object key)
  {
    this.checkKeyType(key);

    //
    // If we have not found anything then we return null
    //
    final ListNode result;
    if ((result = this.findEntry(key)) == null) {
      return null;
    }

    //
    // remove the item from the hashtable and from the queue
    //
    this.entries.remove(result);
    // Unlinking after the table removal leaves the queue without the node, and the node's own
    // links are cleared.
    this.unlink(result);

    //
    // return the previously associated value
    //
    return result.value;
  }

  /**
   * Adds a new entry into the hashtable or updates an existing one. 
   * In either case, the hashtable returns the previous value if
   * one is discovered, or <tt>null</tt> otherwise.  A new entry is
   * appended to the end of the queue; an existing entry keeps its place.
   *
   * @param key key with which the specified value is to be associated.
   * @param value value to be associated with the specified key.
   * @return previous value associated with specified key, or <tt>null</tt>
   *	       if there was no mapping for key.  (A <tt>null</tt> return can
   *	       also indicate that the hashtable previously associated <tt>null</tt>
   *                 with the specified key.)
   */
  public final Object put(final Object key, final Object value)
  {
    // This runs the key type check before anything changes, and captures the old value for the
    // return.
    final Object old = this.get(key);

    // reject values of the wrong type
    if (this.valueType != null && this.valueType.isInstance(value) == false) {
      throw new ClassCastException("Received value of " + value.getClass() + " but we require " + this.valueType);
    }

    ListNode mark;
    if ((mark = this.findEntry(key)) != null) {
      // Updating keeps the existing node, so its place in the queue is unchanged.
      mark.value = value;
    } else {
      // The new node is both key and value of the table entry, which lets findEntry return the
      // node itself.
      this.entries.put(mark = new ListNode(key, value), mark);
    }

    //
    // append an item that is not queued yet at the tail
    //
    if (this.isLinked(mark) == false) {
      // remove from previous location if necessary
      if (this.isLinked(mark)) {
        // The outer test guarantees the node is unlinked here, so this call never runs.
        this.unlink(mark);
      }

      // insert mark into the cache queue
      if (this.head == null && this.tail == null) {
        mark.next = null;
        mark.previous = null;
        this.tail = mark;
        this.head = mark;
      } else {
        // link this object to the tail
        mark.previous = this.tail;
        // The old tail gains the forward link; the order from head to tail stays oldest to newest.
        this.tail.next = mark;
        // new tail has no next
        mark.next = null;
        // stage item as new tail
        this.tail = mark;
      }
    }

    return old;
  }

  /**
   * Returns a string representation of this Map in the order set by
   * the internal queue.  
   *
   * This implementation creates an empty string buffer, appends a left
   * brace, and iterates over the Map appending the string representation of
   * each key-val mapping in turn.  The iteration order is determined by
   * the internal queue of ListNodes (from the oldest to the newest entry).
   * Adjacent mappings are separated by the characters ", " (comma and space).  
   * Key-val mappings are rendered as <code>key=value</code> (without
   * the angle brackets). Lastly the string buffer is appended with
   * a right brace and the resultant object is converted to a string.
   *
   * @return string representation of the cache
   */
  public final String toString()
  {
    ListNode node;
    final StringBuffer result;

    (result = new StringBuffer()).append('{');
    // The walk follows next links from the head, so an empty cache gives "{}" and one entry gives
    // "{k=v}" with no separator.
    for (node = this.head; node != null; node = node.next) {
      result.append(node.key);
      result.append('=');
      result.append(node.value);
      if (node.next != null) {
        result.append(", ");
      }
    }
    result.append('}');

    return result.toString();
  }
}
