package unnamed;

/**
 * @class ListNode
 *
 * Node of a linked list holding a key and a value.
 */
final class ListNode
{
    // Key, used for equality and hashing.
    Object key;

    // Value of the node.
    Object value;

    // Next and previous links to neighbouring ListNodes.
    ListNode next;

    ListNode previous;

    /**
     * Constructor.
     *
     * @param keyObj
     *            the key
     * @param valueObj
     *            the value
     */
    ListNode(Object keyObj, Object valueObj) {
        this.key = keyObj;
        this.value = valueObj;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public final boolean equals(Object obj) {
        // Equality and hash use the key only, so nodes with different values are equal. The key
        // must be non-null and obj must be a ListNode.
        return key.equals(((ListNode) obj).key);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public final int hashCode() {
        return key.hashCode();
    }
}
