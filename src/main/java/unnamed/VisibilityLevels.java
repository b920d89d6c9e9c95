/*
 * Holds the PUBLIC and FRIENDS level strings as mutable static fields.
 */
package unnamed;

public final class VisibilityLevels
{
	public static String publicLevel = "PUBLIC";
	public static String friendsLevel = "FRIENDS";
}
