package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts in MicroEmulator's headless host: the licence page over the login page. */
public class StartTest {

    @Test
    public void firstStartShowsTheLicenceOverTheLoginPage() throws Exception {
        JobHarness.start();
        // The licence page is the current screen on first start.
        assertEquals("#pagetype=56#", MainCanvas.currentScreen.title);
        assertTrue(JobHarness.shown().indexOf("LICENCE") >= 0);
        // The login fields already exist beneath the licence page.
        assertNotNull(App.mapView.findItem("username", 201));
        assertNotNull(App.mapView.findItem("password", 201));
    }
}
