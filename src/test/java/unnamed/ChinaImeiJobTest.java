/*
 * Switches the client to the cn server with an IMEI system property set, enters a name for the
 * whitelist, and lands on the captcha sign-up. A wrong code is refused before the real one
 * succeeds and page 86 shows the new login. The password recovery on page 87 must then show the
 * same login, and logging in with it ends on page 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The China server on a phone with an IMEI: the captcha sign-up (page 21, its IMEI variant) shows
 * the new login on page 86; "forgot password" then asks the backend by IMEI (page 87), whose
 * login goes in.
 */
public class ChinaImeiJobTest {

    /**
     * Waits until the single captcha image has loaded, so the code typed matches the captcha the
     * backend just issued; a null code takes the first open captcha in the backend store.
     */
    private static void submit(String code) throws Exception {
        JobHarness.waitPage(21);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                Vector images = JobHarness.widgets(ImageItem.class);
                return images.size() == 1 && ((Widget) images.elementAt(0)).userData != null;
            }
        });
        JobHarness.fill(JobHarness.field("displayname"), "Gina");
        JobHarness.fill(JobHarness.field("vcode"), code != null ? code
                : (String) JobHarness.server.getStore().openCaptchas().iterator().next());
        JobHarness.command(3005);
    }

    @Test
    public void captchaSignUpThenPasswordByImei() throws Exception {
        // Set before start so that the started client sees an IMEI.
        System.setProperty("com.imei", "356938035643809");
        // The served language file gets its server marker changed from intl to cn.
        JobHarness.start("/lang_support.txt",
                ResourceLoader.readText("/lang_support.txt").replace("#server=intl#", "#server=cn#"));
        JobHarness.command(1033);
        JobHarness.action(5079, null);
        JobHarness.waitPage(57);
        JobHarness.fill(JobHarness.field("displayname"), "Alice");
        JobHarness.command(3019);
        // A fixed code the test expects to be refused with vcode_fail, leaving the form on page 21
        // for the next submit.
        submit("0000");
        JobHarness.waitAlert("|:vcode_fail");
        submit(null);
        JobHarness.waitPage(86);
        // Built from the canvas's stored username and password, so pages 86 and 87 must both show
        // the same account.
        String account = JobHarness.canvas().username + ". " + TextUtils.translate("|:reg_whitelistpwd") + " "
                + JobHarness.canvas().password + ".";
        assertTrue(JobHarness.shown().indexOf(TextUtils.translate("|:reg_whitelistname") + " " + account) >= 0);
        JobHarness.command(3017);

        JobHarness.command(1016);
        JobHarness.waitPage(87);
        assertTrue(JobHarness.shown().indexOf(TextUtils.translate("|:phonegetpwdname") + " " + account) >= 0);
        JobHarness.command(5095);
        JobHarness.waitPage(5);
        assertEquals("Gina", MainCanvas.gameState.getDisplayName());
    }
}
