package unnamed;

/**
 * A place of a getNearestPlaces reply, held like a ResponseHolder.
 */
public class NearestPlacesWrapper extends ResponseHolder {
}
