package unnamed;

/**
 * A CURRENT_LOCATION struct (datetime and location), held like a TimedLocation.
 */
public class LocationList extends TimedLocation {
}
