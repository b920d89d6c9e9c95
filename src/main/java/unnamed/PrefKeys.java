/*
 * Shared string constants: three sort-order values (latest, distance, name) and one stored
 * location-update-time key.
 */
package unnamed;

public class PrefKeys {
    public static String BY_TIME = "LATEST";
    public static String BY_DISTANCE = "DISTANCE";
    public static String BY_NAME = "NAME";
    public static String locationUpdateTimeKey = "LOCATION_UPDATE_TIME";

    public PrefKeys() {
    }
}
