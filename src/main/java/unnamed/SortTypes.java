/*
 * Holds one sort code string, "DATE", in a mutable static field.
 */
package unnamed;

public final class SortTypes {
    public static String sortLatest = "DATE";
}
