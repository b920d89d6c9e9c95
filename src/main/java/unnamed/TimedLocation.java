/*
 * Pairs a long timestamp with a GeoLocation through plain setters and getters, plus extra getters
 * that return the same two fields.
 */
package unnamed;

public class TimedLocation {
    private long datetime;
    private GeoLocation location;

    public final void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public final void setLocation(GeoLocation location) {
        this.location = location;
    }

    public final long getDatetime() {
        return datetime;
    }

    public final GeoLocation getLocation() {
        return location;
    }

    public final String toString() {
        // StringBuffer.append writes the location through its toString, or "null" when unset, e.g.
        // DATETIME:0 LOCATION:null for a fresh instance.
        return new StringBuffer().append("DATETIME:").append(datetime).append(" LOCATION:").append(location).toString();
    }

    /*
     * Other names callers use for the fields above.
     */
    public final long getTime() {
        return datetime;
    }

    /**
     * getTracker, getPosition, getCoordinates and getCode all return the same GeoLocation
     * reference as getLocation.
     */
    public final GeoLocation getTracker() {
        return location;
    }

    public final GeoLocation getPosition() {
        return location;
    }

    public final GeoLocation getCoordinates() {
        return location;
    }

    public final GeoLocation getCode() {
        return location;
    }
}
