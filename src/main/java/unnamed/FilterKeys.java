/*
 * Shared string constants: a none marker and two filter-clause prefixes, one for user id and one
 * for category.
 */
package unnamed;

public final class FilterKeys {
    public static String noneValue = "NONE";
    public static String userIdFilter = "with (property userid =";
    public static String categoryFilter = "with ( property category =";

    public FilterKeys() {
    }
}
