package unnamed;

/**
 * Holds the ad type keys.
 */
public final class AdConstants {
	/* Ad. keys */
	public static String largeBannerType = "MOB_LARGE_BANNER";

}
