// Stand-in for javax.microedition.location.Coordinates (JSR-179): a latitude and longitude in degrees.
package javax.microedition.location;

public class Coordinates {
    private final double latitude;
    private final double longitude;

    Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
