/*
 * Checks that a position set on MicroEmulator's LocationProvider reaches a new LocationTracker as
 * its fix.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.location.LocationProvider;

import org.junit.After;
import org.junit.Test;

public class LocationTrackerTest {

    @After
    public void clearPosition() {
        // Clearing the position keeps it from reaching later tests.
        LocationProvider.setPosition(null);
    }

    @Test
    public void gpsUpdateReachesTheTrackersFix() throws InterruptedException {
        LocationProvider.setPosition("31.2304,121.4737");
        LocationTracker tracker = new LocationTracker();
        // The fix arrives asynchronously, so the test polls up to 50 times at 100 ms, about 5 s.
        for (int i = 0; i < 50 && !tracker.isFixed(); i++) {
            Thread.sleep(100);
        }
        assertTrue(tracker.isFixed());
        assertEquals(31.2304, tracker.getLatitude(), 1e-9);
        assertEquals(121.4737, tracker.getLongitude(), 1e-9);
    }
}
