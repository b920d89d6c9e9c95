/*
 * Sends invites by SMS and by e-mail from page 39 and checks what reaches the outside. The test
 * class starts one logged-in MIDlet in @BeforeClass. Name order makes the SMS test run before the
 * e-mail test, and both use that one MIDlet. Sent SMS messages are read from MicroEmulator's SMS
 * connection list, and e-mails from the backend store's list of sent mails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Inviting friends from the map menu's "Invite friends" (page 39): by SMS and by e-mail. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InviteJobTest {

    @BeforeClass
    public static void start() throws Exception {
        JobHarness.startLoggedIn("alice@example.com", "alice123");
    }

    @Test
    public void a_smsToEachNumberInTurn() throws Exception {
        // 1027 opens page 39, and action 3021 opens the SMS form, page 40.
        JobHarness.command(1027);
        JobHarness.waitPage(39);
        JobHarness.action(3021, null);
        JobHarness.waitPage(40);
        // Sending with the phone field empty raises the reg_phonenull alert and sends nothing.
        JobHarness.command(3013);
        JobHarness.waitAlert("|:reg_phonenull");
        // Numbers are separated by ';', and the alert naming the second number shows the sending
        // reached it.
        JobHarness.fill(JobHarness.field("phone"), "13800000001;13800000002");
        JobHarness.command(3013);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return JobHarness.alert() != null && JobHarness.alert().indexOf("13800000002") >= 0;
            }
        });
        assertEquals(2, org.microemu.cldc.sms.Connection.SENT.size());
        TextMessage second = (TextMessage) org.microemu.cldc.sms.Connection.SENT.elementAt(1);
        assertEquals("sms://13800000002", second.getAddress());
        assertEquals(TextUtils.translate("|:misc_smscontent"), second.getPayloadText());
    }

    @Test
    public void b_emailToTheServiceWhichKeepsTheMails() throws Exception {
        JobHarness.command(1027);
        JobHarness.waitPage(39);
        JobHarness.action(3022, null);
        JobHarness.waitPage(41);
        // The list holds one entry without an address form, so the misc_notemail alert refuses the
        // send.
        JobHarness.fill(JobHarness.field("email"), "dan@example.com;dan");
        JobHarness.command(3014);
        JobHarness.waitAlert("|:misc_notemail");
        JobHarness.fill(JobHarness.field("email"), "dan@example.com;eve@example.org");
        JobHarness.command(3014);
        JobHarness.waitAlert("|:misc_invite_emailsuc");
        // Only the second, valid list is sent: two mails, the second addressed to eve.
        List mails = JobHarness.server.getStore().sentMails();
        assertEquals(2, mails.size());
        assertTrue((String) mails.get(1), ((String) mails.get(1)).startsWith("To: eve@example.org"));
    }
}
