package unnamed;

/**
 * Key names used to store and look up saved values.
 */
public final class PrefKeys {
    public static String latestKey = "LATEST";
    public static String distanceKey = "DISTANCE";
    public static String locationUpdateTimeKey = "LOCATION_UPDATE_TIME";

    public PrefKeys() {
    }
}
