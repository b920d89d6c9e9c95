/*
 * Holds one ad key as a public, non-final static string.
 */
package unnamed;

public class AdConstants {
	/* Ad. keys */
	public static String ALL = "MOB_LARGE_BANNER";

}
