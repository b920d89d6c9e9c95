/*
 * Drives the app's message pages as a user would, on one MIDlet that is logged in once. Each test
 * starts on the page the one before it left, so the name order a to e is part of the setup. Pages
 * are entered by widget codes and commands, and every step polls through JobHarness until the
 * screen changes. A sent message is checked by reading the last entry of the server store's
 * "messages" list through JobHarness.get.
 */
package unnamed;

import static unnamed.JobHarness.get;
import static unnamed.JobHarness.waitShownOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Messages, as Alice: the Messages tab of page 34 with its two pages, reading a message
 * (36), replying to it and forwarding it to a friend (53, 35), a new message to a user found by
 * search (37), deleting a message. The tests run in name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesJobTest {

    @BeforeClass
    public static void logIn() throws Exception {
        // Runs once for the whole class, so the later tests depend on this session and on each
        // other.
        JobHarness.startLoggedIn("alice@example.com", "alice123");
    }

    @Test
    public void a_theListPagesAndAMessageReads() throws Exception {
        JobHarness.mainBar(3);
        JobHarness.waitPage(34);
        openMessagesTab();
        // Bob's and nine of Carol's eleven messages, then ">>" (5051) to the rest
        assertNull(JobHarness.findWidget(5053, "subject=Photo walk, day 1#"));
        JobHarness.action(5051, null);
        waitWidget(5053, "subject=Photo walk, day 1#");
        assertNull(JobHarness.findWidget(5053, "subject=Hello#"));
        // 5050 goes back to the first page, where "Hello" shows again.
        JobHarness.action(5050, null);
        waitWidget(5053, "subject=Hello#");
        // Opening the row by its link part leads to the message page 36, where tests b and c
        // start.
        JobHarness.action(5053, "subject=Hello#");
        JobHarness.waitPage(36);
        waitShownOnPage("Welcome! See you at the Corner Cafe?");
    }

    @Test
    public void b_aReplyNeedsASubjectOrAText() throws Exception {
        // 5061 opens the reply form with the original subject prefixed by "RE:".
        JobHarness.action(5061, null);
        JobHarness.waitPage(35);
        assertEquals("RE:Hello", JobHarness.field("subject").getText());
        JobHarness.fill(JobHarness.field("subject"), "");
        JobHarness.command(3015);
        // With both subject and text empty, send (3015) is refused. Once a text is filled in, the
        // empty subject no longer stops it.
        assertEquals(TextUtils.translate("|:message_messagenull"), JobHarness.alert());
        JobHarness.fill(JobHarness.field("text"), "Fish & chips at 8?");
        JobHarness.command(3015);
        JobHarness.waitAlert("|:message_sendsuc");
        // The store appends each message, so its last entry is the one just sent. The reply goes
        // to user 2.
        Object sent = lastMessage();
        assertEquals(new Long(2), get(sent, "to"));
        assertEquals("Fish & chips at 8?", get(sent, "data"));
        // After sending, the app returns to the message page, which test c needs.
        JobHarness.waitPage(36);
    }

    @Test
    public void c_aForwardGoesToTheFriendPicked() throws Exception {
        // 5062 forwards: page 53 to pick a friend, then form 35 with an "FW:" subject and the
        // original text as data.
        JobHarness.action(5062, null);
        JobHarness.waitPage(53);
        waitWidget(5008, "peopleid=2#");
        JobHarness.action(5008, "peopleid=2#");
        JobHarness.waitPage(35);
        assertEquals("FW:Hello", JobHarness.field("subject").getText());
        JobHarness.command(3015);
        JobHarness.waitAlert("|:message_sendsuc");
        Object sent = lastMessage();
        assertEquals(new Long(2), get(sent, "to"));
        assertEquals("Welcome! See you at the Corner Cafe?", get(sent, "data"));
        // Two backs (1100): from the form to the message, then to the list 34, where test d
        // begins.
        JobHarness.command(1100);
        JobHarness.waitPage(36);
        JobHarness.command(1100);
        JobHarness.waitPage(34);
    }

    @Test
    public void d_aNewMessageGoesToAUserFoundBySearch() throws Exception {
        JobHarness.command(1024);
        JobHarness.waitPage(37);
        // the Search button by its keys: refused without a name, then searching once one is typed
        JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.DOWN));
        JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.FIRE));
        JobHarness.waitAlert("|:reg_displaynamenull");
        JobHarness.fill(JobHarness.field("displayname"), "Carol");
        JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.FIRE));
        // Search results are 5058 rows, and Carol is peopleid 3.
        waitWidget(5058, "peopleid=3#");
        JobHarness.action(5058, "peopleid=3#");
        JobHarness.waitPage(35);
        JobHarness.fill(JobHarness.field("subject"), "Coffee?");
        JobHarness.fill(JobHarness.field("text"), "Tomorrow at 9");
        JobHarness.command(3015);
        JobHarness.waitAlert("|:message_sendsuc");
        Object sent = lastMessage();
        assertEquals(new Long(3), get(sent, "to"));
        assertEquals("Coffee?", get(sent, "subject"));
        JobHarness.command(1100);
        JobHarness.waitPage(34);
    }

    @Test
    public void e_aDeletedMessageIsGoneFromTheList() throws Exception {
        // Down to Carol's latest message, then select it as the phone does
        int down = JobHarness.canvas().getKeyCode(Canvas.DOWN);
        // At most 8 DOWN presses, stopping once focused, so a missing row fails on the assert
        // below instead of looping forever.
        for (int i = 0; i < 8 && !focused("subject=Photo walk, day 10#"); i++) {
            JobHarness.key(down);
        }
        assertTrue(focused("subject=Photo walk, day 10#"));
        JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.FIRE));
        JobHarness.waitPage(36);
        // The message id is taken from the screen title before deleting, because the page is left
        // afterwards.
        String id = TextUtils.findParam(MainCanvas.currentScreen.title, "messageid");
        JobHarness.action(5063, null);
        JobHarness.waitPage(34);
        JobHarness.waitAlert("|:message_delsuc");
        // The deleted id is gone while "Hello" is still listed, so only one message was removed.
        assertNull(JobHarness.findWidget(5053, "messageid=" + id + "#"));
        assertNotNull(JobHarness.findWidget(5053, "subject=Hello#"));
        // The store has dropped it too. Ids are compared as strings because the title gives a
        // string.
        for (Object m : (List) get(JobHarness.server.getStore(), "messages")) {
            assertTrue(!String.valueOf(get(m, "id")).equals(id));
        }
    }

    private static void openMessagesTab() throws Exception {
        JobHarness.messagesTab();
        // The tab counts as loaded only once the first page's "Hello" row is present.
        waitWidget(5053, "subject=Hello#");
    }

    private static boolean focused(String linkPart) {
        Widget w = MainCanvas.currentScreen.getCurrentWidget();
        // Null checks cover screens with no focused widget or a widget without params.
        return w != null && w.params != null && w.params.indexOf(linkPart) >= 0;
    }

    private static void waitWidget(final int code, final String linkPart) throws InterruptedException {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return JobHarness.findWidget(code, linkPart) != null;
            }
        });
    }


    private static Object lastMessage() throws Exception {
        List messages = (List) get(JobHarness.server.getStore(), "messages");
        // Throws on an empty list, failing the test.
        return messages.get(messages.size() - 1);
    }

}
