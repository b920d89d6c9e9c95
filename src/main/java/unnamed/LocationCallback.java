package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;

/**
 * @class LocationCallback
 *
 * Passes a location's coordinates to a MapRenderer.
 *
 */
final class LocationCallback implements Runnable
{
    private Location location;
    private double longitude;
    private double latitude;
    private MapRenderer owner;

    /**
     * Constructor.
     *
     * @param owner
     *            not used
     * @param thiz
     *            The renderer that receives the coordinates.
     * @param location
     *            The current location.
     */
    public LocationCallback(MapRenderer owner, MapRenderer thiz, Location location) {
        // The first argument is ignored; the coordinates go to thiz.
        this.owner = thiz;
        this.location = location;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // use the provided location if it is valid,
        // otherwise default to 0,0
        if (location == null || !location.isValid()) {
            // A null or invalid location still overwrites the renderer's values, setting them to
            // 0,0.
            latitude = 0;
            longitude = 0;
        }
        else {
            Coordinates coords = location.getQualifiedCoordinates();

            latitude = coords.getLatitude();
            longitude = coords.getLongitude();
        }

        MapRenderer.setLatitude(owner, latitude);
        MapRenderer.setLongitude(owner, longitude);
    }
}
