/*
 * Runs the client against the local backend with the server marker set to cn. It sends the
 * password reminder by SMS and checks the whitelist page for a first name. It then tries the phone
 * sign-up with a short number, a wrong code, a right code, and the same number a second time.
 * Finally it logs in with the number and the password the backend sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The China server (server=cn, as ./run.sh --cn) on a phone without IMEI: password by SMS,
 * whitelist sign-up (pages 57/58), and, when the whitelist refuses the name, sign-up with phone
 * number and captcha (page 21) with its answers 0-3; the new account then logs in.
 */
public class ChinaRegistrationJobTest {

    /**
     * Enters a name on the whitelist page and expects the phone sign-up form on page 21, then
     * waits until its one captcha image has loaded.
     */
    private static void toPhoneRegistration() throws Exception {
        JobHarness.action(5079, null);
        JobHarness.waitPage(57);
        JobHarness.fill(JobHarness.field("displayname"), "Alice");
        JobHarness.command(3019);
        JobHarness.waitPage(21);
        // the captcha the backend drew is fetched and shown
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                Vector images = JobHarness.widgets(ImageItem.class);
                return images.size() == 1 && ((Widget) images.elementAt(0)).userData != null;
            }
        });
    }

    /**
     * Only the phone and the code vary; the display name has a plus sign, and the last assertion
     * checks that it comes back intact.
     */
    private static void submit(String phone, String code) throws Exception {
        JobHarness.fill(JobHarness.field("phone"), phone);
        JobHarness.fill(JobHarness.field("displayname"), "Frank+Co");
        JobHarness.fill(JobHarness.field("vcode"), code);
        JobHarness.command(3016);
    }

    /**
     * Takes the first open captcha from the backend store as the right answer.
     */
    private static String captcha() {
        return (String) JobHarness.server.getStore().openCaptchas().iterator().next();
    }

    @Test
    public void smsReminderWhitelistAndPhoneSignUp() throws Exception {
        JobHarness.start("/lang_support.txt",
                ResourceLoader.readText("/lang_support.txt").replace("#server=intl#", "#server=cn#"));
        JobHarness.command(1033);
        JobHarness.command(1016);
        JobHarness.waitPage(20);
        JobHarness.action(5035, null);
        JobHarness.waitPage(27);
        // The emulator's SMS connection records what was sent; its last message must go to the
        // backend's SMS service number with the payload ga.
        javax.wireless.messaging.TextMessage sms = (javax.wireless.messaging.TextMessage)
                org.microemu.cldc.sms.Connection.SENT.lastElement();
        assertEquals("sms://" + backend.BackendServer.SMS_SERVICE + " ga", sms.getAddress() + " " + sms.getPayloadText());
        JobHarness.command(3017);

        JobHarness.action(5079, null);
        JobHarness.waitPage(57);
        JobHarness.fill(JobHarness.field("displayname"), "Erin");
        JobHarness.command(3019);
        JobHarness.waitPage(58);
        // The expected text uses the values the client keeps in MainCanvas.cachedLang and
        // cachedRegion.
        assertTrue(JobHarness.shown().indexOf(TextUtils.translate("|:reg_whitelistname") + " " + MainCanvas.cachedLang
                + ". " + TextUtils.translate("|:reg_whitelistpwd") + " " + MainCanvas.cachedRegion + ".") >= 0);
        JobHarness.command(3017);

        toPhoneRegistration();
        // A two-digit number with a valid captcha, so the refusal can only come from the number
        // check.
        submit("12", captcha());
        JobHarness.waitAlert("|:phonenum_fail");
        submit("13912345678", "0000");
        JobHarness.waitAlert("|:vcode_fail");
        submit("13912345678", captcha());
        // Success leads to page 23; the backend's latest mail must be addressed to the new number.
        JobHarness.waitPage(23);
        List mails = JobHarness.server.getStore().sentMails();
        String mail = (String) mails.get(mails.size() - 1);
        assertTrue(mail.startsWith("To: sms:13912345678"));
        JobHarness.command(3017);
        toPhoneRegistration();
        // The same number again is expected to fail with register_fail, and command 1100 goes back
        // to the login form.
        submit("13912345678", captcha());
        JobHarness.waitAlert("|:register_fail");
        JobHarness.command(1100);

        JobHarness.fill(App.mapView.findItem("username", 201), "13912345678");
        // The password is the last space-separated word of that mail.
        JobHarness.fill(App.mapView.findItem("password", 201), mail.substring(mail.lastIndexOf(' ') + 1));
        JobHarness.command(1014);
        JobHarness.waitPage(5);
        assertEquals("Frank+Co", MainCanvas.gameState.getDisplayName());
    }
}
