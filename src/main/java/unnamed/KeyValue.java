/*
 * Pairs a key and a value with a hash supplied by the caller.
 */
package unnamed;

final class KeyValue
{
Object    key;
Object    value;
int       hash;

KeyValue(Carousel table, Object key, Object value, int hash)
{
    this.hash  = hash;
    this.key   = key;
    this.value = value;
}
}
