// Stand-in for javax.microedition.location.LocationProvider (JSR-179): the position comes from setPosition or the system property gps.position=lat,lon.
package javax.microedition.location;

/**
 * A GPS with no receiver: the position it reports is the one the run chose, by the system property
 * gps.position ("lat,lon", e.g. -Dgps.position=31.1882,121.4365) or by setPosition. While neither
 * gives a position the provider is temporarily unavailable and its locations are invalid.
 */
public class LocationProvider implements Runnable {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;

    private static String position;

    private LocationListener listener;
    private int interval;
    private Thread updater;

    private LocationProvider() {
    }

    /** Sets the position as "lat,lon" for every provider; null goes back to gps.position. */
    public static void setPosition(String latLon) {
        position = latLon;
    }

    public static LocationProvider getInstance(Criteria criteria) {
        return new LocationProvider();
    }

    public int getState() {
        return currentCoordinates() == null ? TEMPORARILY_UNAVAILABLE : AVAILABLE;
    }

    /**
     * Delivers the current location to the listener at once and then every interval seconds (at
     * least 1) on a daemon thread; a null listener stops the updates.
     */
    public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        this.listener = listener;
        // JSR-179 reads 0 as no updates and -1 as the default interval; here both become one
        // second. Timeout and maxAge are unused.
        this.interval = interval < 1 ? 1 : interval;
        if (listener != null && updater == null) {
            updater = new Thread(this);
            updater.setDaemon(true);
            updater.start();
        }
    }

    public void run() {
        while (true) {
            LocationListener target;
            synchronized (this) {
                target = listener;
                if (target == null) {
                    updater = null;
                    return;
                }
            }
            target.locationUpdated(this, new Location(currentCoordinates()));
            try {
                Thread.sleep(interval * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static QualifiedCoordinates currentCoordinates() {
        String latLon = position != null ? position : System.getProperty("gps.position");
        if (latLon == null) {
            return null;
        }
        int comma = latLon.indexOf(',');
        try {
            return new QualifiedCoordinates(Double.parseDouble(latLon.substring(0, comma).trim()),
                    Double.parseDouble(latLon.substring(comma + 1).trim()));
        } catch (RuntimeException badSetting) {
            return null;
        }
    }
}
