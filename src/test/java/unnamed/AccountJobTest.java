package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import backend.BackendServer;

/**
 * Log out back to the login form (an empty form is refused), the quick login with the saved
 * account at the next start, and its retry from the login form after it failed.
 */
public class AccountJobTest {

    @Test
    public void logOutThenQuickLoginAtTheNextStartAndItsRetry() throws Exception {
        JobHarness.startLoggedIn("bob@example.com", "bob123");
        // Logging out clears the saved user and opens the login form (page 8) empty.
        JobHarness.command(1031);
        JobHarness.waitPage(8);
        assertNull(JobHarness.canvas().username);
        assertEquals("", ((InputField) App.mapView.findItem("username", 201)).getText());
        // Submitting the empty form is refused with an alert.
        JobHarness.command(1014);
        JobHarness.waitAlert("|:reg_usepasnull");

        // The account is still saved, so the next start goes straight to page 5.
        JobHarness.restart();
        JobHarness.waitPage(5);
        assertEquals("bob@example.com", JobHarness.canvas().username);

        int port = JobHarness.server.getPort();
        // With the backend down, the quick login fails back to the form and keeps the saved name
        // filled in.
        JobHarness.server.stop();
        JobHarness.restart();
        JobHarness.waitPage(8);
        JobHarness.waitAlert("|:NETWORK_FAILURE");
        assertEquals("bob@example.com", ((InputField) App.mapView.findItem("username", 201)).getText());
        // The backend returns on the same port, so the retry succeeds.
        JobHarness.server = BackendServer.start(port);
        JobHarness.command(1014);
        JobHarness.waitPage(5);
    }
}
