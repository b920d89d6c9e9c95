/*
 * Holds one shared, mutable sort-order string that starts as "DESCENDING".
 */
package unnamed;

public final class SortOrder2 {
	public static String sortOrder = "DESCENDING";

}
