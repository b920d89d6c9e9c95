package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The international server: password reminder by e-mail from the login page, sign-up by e-mail
 * with the form's checks, the new account logged in, and its password changed.
 */
public class RegistrationJobTest {

    /**
     * Every call refills all four fields, so each attempt stands alone and does not depend on what
     * the previous one left in the form.
     */
    private static void register(String email, String password, String confirm) throws Exception {
        JobHarness.fill(JobHarness.field("email"), email);
        JobHarness.fill(JobHarness.field("displayname"), "Dave");
        JobHarness.fill(JobHarness.field("password"), password);
        JobHarness.fill(JobHarness.field("passwordconfirm"), confirm);
        JobHarness.command(3006);
    }

    private static void changePassword(String password, String confirm) throws Exception {
        JobHarness.fill(JobHarness.field("mypassword"), password);
        JobHarness.fill(JobHarness.field("mypasswordconfirm"), confirm);
        JobHarness.action(5071, null);
    }

    @Test
    public void reminderSignUpAndNewPassword() throws Exception {
        JobHarness.start();
        JobHarness.command(1033);
        JobHarness.command(1016);
        JobHarness.waitPage(26);
        JobHarness.fill(JobHarness.field("email"), "nobody@example.com");
        JobHarness.command(3007);
        // An unknown address must be refused with an alert before a known address is tried on the
        // same page.
        JobHarness.waitAlert("|:USER_NOT_FOUND");
        JobHarness.fill(JobHarness.field("email"), "carol@example.com");
        JobHarness.command(3007);
        JobHarness.waitPage(28);
        // The reminder must actually leave the store's outbox addressed to the known user.
        assertTrue(JobHarness.server.getStore().sentMails().toString().contains("To: carol@example.com"));
        JobHarness.command(3017);

        JobHarness.action(5079, null);
        JobHarness.waitPage(22);
        // Each refused attempt fails exactly one check: the address has no at-sign, then five
        // characters are too short, then the confirmation differs. Only the last attempt passes
        // all three.
        register("dave.example.com", "dave12", "dave12");
        JobHarness.waitAlert("|:INVALID_EMAIL_ADDRESS");
        register("dave@example.com", "dave1", "dave1");
        JobHarness.waitAlert("|:setting_passwordshort");
        register("dave@example.com", "dave12", "dave21");
        JobHarness.waitAlert("|:reg_passwordnotsame");
        register("dave@example.com", "dave12", "dave12");
        JobHarness.waitPage(5);
        // After sign-up the account is logged in under its e-mail address.
        assertEquals("dave@example.com", JobHarness.canvas().username);

        JobHarness.mainBar(6);
        JobHarness.command(1035);
        JobHarness.waitPage(60);
        // The unchanged password is refused first. The mismatch and the too-short password each
        // give their own alert before the valid change.
        changePassword("dave12", "dave12");
        JobHarness.waitAlert("|:set_password_nochange");
        changePassword("dave34", "dave43");
        JobHarness.waitAlert("|:reg_passwordnotsame");
        changePassword("dave3", "dave3");
        JobHarness.waitAlert("|:setting_passwordshort");
        changePassword("dave34", "dave34");
        JobHarness.waitAlert("|:set_password_suc");
        // the login of the saved account (as pages 86/87 offer it) goes in with the new one
        assertEquals("dave34", JobHarness.canvas().password);
        // This keeps the current reference; the wait compares identity, so it ends only once a
        // different object replaces it.
        final UserProfile before = MainCanvas.gameState;
        JobHarness.command(5095);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return MainCanvas.gameState != before;
            }
        });
    }
}
