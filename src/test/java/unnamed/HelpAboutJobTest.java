/*
 * Drives the help pages, the About page and the server-URL page through the MIDlet. It uses
 * JobHarness, which feeds menu commands and key presses and waits for page numbers. The test runs
 * in one fixed order: it accepts the licence, opens login help and About, logs in, opens the map's
 * help, and types 12345 to open page 200. Each page is closed with command 1100 before the next
 * one opens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Login help and About from the login page's menu, help from the main map's menu, and the page
 * that typing 12345 opens, which sets the server URL the requests go to.
 */
public class HelpAboutJobTest {

    @Test
    public void helpPagesAboutValuesAndTheServerUrlPage() throws Exception {
        JobHarness.start();
        // Command 1033 accepts the licence. The login form that follows is not a popup, so
        // closed() waits for currentScreen to become null.
        JobHarness.command(1033);
        closed();

        JobHarness.command(1032);
        JobHarness.waitPage(45);
        // shown() joins widget texts with '|', so wrapping the translated text in '|' matches a
        // whole widget text, not part of one.
        assertTrue(JobHarness.shown().indexOf("|" + TextUtils.translate("|:help_login1") + "|") >= 0);
        JobHarness.command(1100);
        closed();
        JobHarness.command(1030);
        JobHarness.waitPage(43);
        String about = JobHarness.shown();
        assertTrue(about, about.indexOf("|Version 1.0.0|(2024-01-01)|Device type: generic|Language: English|Signed: no|"
                + "Customer: default|Variant: default|Website:|http://localhost:18080|") >= 0);
        JobHarness.command(1100);
        closed();

        // The login form's fields are items of the map view, found by name with 201.
        JobHarness.fill(App.mapView.findItem("username", 201), "alice@example.com");
        JobHarness.fill(App.mapView.findItem("password", 201), "alice123");
        JobHarness.command(1014);
        JobHarness.waitPage(5);
        JobHarness.command(1029);
        JobHarness.waitPage(42);
        assertTrue(JobHarness.shown().indexOf("|" + TextUtils.translate("|:help_main19") + "|") >= 0);
        JobHarness.command(1100);
        closed();

        String digits = "12345";
        for (int i = 0; i < digits.length(); i++) {
            // Each digit is pressed and released through InputState against the canvas, as the
            // keypad would do.
            InputState.pressKey(digits.charAt(i), JobHarness.canvas());
            InputState.releaseKey(digits.charAt(i), JobHarness.canvas());
        }
        JobHarness.waitPage(200);
        // The page first shows the URL the app was started with. It is then replaced by one
        // pointing at this test's backend port.
        assertEquals("http://localhost:18080", JobHarness.field("serverurl").getText());
        String url = "http://localhost:" + JobHarness.server.getPort();
        JobHarness.fill(JobHarness.field("serverurl"), url);
        JobHarness.command(7000);
        closed();
        // Saving with 7000 sets the service URL to the entered base plus "/xmlservice.cgi".
        assertEquals(url + "/xmlservice.cgi", UrlConfig.serviceUrl);
    }

    /** Waits until the page on top is closed. */
    private static void closed() throws Exception {
        // waitUntil checks every 50 ms under MainCanvas.lock and fails after 200 tries.
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == null;
            }
        });
    }
}
