/*
 * Accepts the licence, then logs in through the login form twice. The first attempt uses a wrong
 * password and must raise the login error alert, and the second attempt must reach page 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Licence accepted, then the login form: a wrong password is refused, the right one logs in. */
public class LoginJobTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheMap() throws Exception {
        JobHarness.start();
        // 1033 accepts the licence, so the login form's fields exist on the map view.
        JobHarness.command(1033);
        JobHarness.fill(App.mapView.findItem("username", 201), "alice@example.com");
        JobHarness.fill(App.mapView.findItem("password", 201), "wrong");
        JobHarness.command(1014);
        // The test waits for any alert first, then compares its text, so a different alert fails
        // the assert instead of timing out.
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return JobHarness.alert() != null;
            }
        });
        assertEquals(TextUtils.translate("|:login_user_password_error"), JobHarness.alert());
        JobHarness.fill(App.mapView.findItem("password", 201), "alice123");
        JobHarness.command(1014);
        JobHarness.waitPage(5);
        assertTrue(JobHarness.server.getStore() != null);
    }
}
