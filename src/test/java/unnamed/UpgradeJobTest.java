package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The backend replacement started with --upgrade offers a newer version at login: the upgrade
 * page shows it, and Upgrade hands its URL to the phone and ends the program.
 */
public class UpgradeJobTest {

    @Test
    public void upgradeOfferedAtLoginOpensItsUrl() throws Exception {
        JobHarness.start();
        // what BackendServer's --upgrade 2.1.0 URL option sets
        offer("upgradeVersion", "2.1.0");
        offer("upgradeUrl", "http://localhost/download/app");
        final String[] requested = new String[1];
        // Captures the text the emulator shows when the program hands over a URL.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requested[0] = text;
            }
        });
        JobHarness.command(1033);
        JobHarness.fill(App.mapView.findItem("username", 201), "carol@example.com");
        JobHarness.fill(App.mapView.findItem("password", 201), "carol123");
        JobHarness.command(1014);
        JobHarness.waitPage(4);
        assertTrue(JobHarness.shown().indexOf("|A new version 2.1.0 is available. Do you want to upgrade now?|") >= 0);

        // Kept so that its context can still be looked up after it has ended.
        final Object midlet = com.zalrano.midlet.Main.instance;
        JobHarness.command(1060);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return requested[0] != null;
            }
        });
        // The handed-over text ends with a space and then the offered URL.
        assertTrue(requested[0].endsWith(" http://localhost/download/app"));
        // A null context means the MIDlet is no longer running.
        assertNull(org.microemu.MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet));
    }

    /**
     * Writes the private field on the running server's store directly, so the next login already
     * sees the offer.
     */
    private static void offer(String field, String value) throws Exception {
        Field f = backend.Store.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(JobHarness.server.getStore(), value);
    }
}
