package unnamed;

import static unnamed.JobHarness.get;
import static unnamed.JobHarness.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Points of interest: a POI found by search shows its details, its comments page by
 * page and its phone and web links; the user comments on it, checks in at it and shares it with a
 * friend, who opens it from the message's link and rates it. The tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PoiJobTest {
    /**
     * Message texts since logIn, never cleared, so waitRequest also matches texts from earlier
     * tests.
     */
    private static final Vector requests = new Vector();

    @BeforeClass
    public static void logIn() throws Exception {
        JobHarness.startLoggedIn("alice@example.com", "alice123");
        // the headless device reports the phone's platform requests (dial, browse) as messages
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(text);
            }
        });
    }

    /**
     * Search from main bar entry 7 (page 17) by the LANDMARK category lists Brandenburg Gate on
     * page 29; action 5088 with poiid=9001 opens its page 30.
     */
    @Test
    public void a_poiFromSearchShowsDetailsAndLinks() throws Exception {
        JobHarness.mainBar(7);
        JobHarness.waitPage(17);
        waitShown("Landmark");
        JobHarness.action(5087, "searchcategory=LANDMARK#");
        JobHarness.waitPage(29);
        waitShown("Brandenburg Gate");
        JobHarness.action(5088, "poiid=9001#");
        JobHarness.waitPage(30);
        waitShown("Rate this place");
        assertTrue(JobHarness.shown().indexOf("Brandenburg Gate") >= 0);
        // the "More" tab: address, phone and web links, check-in and share
        JobHarness.action(-1, "type=getpoimore");
        waitShown("+4930123456");
        assertTrue(JobHarness.shown().indexOf("Pariser Platz, Berlin") >= 0);
        JobHarness.action(5018, null);
        waitRequest("tel:+4930123456");
        JobHarness.action(5017, null);
        waitRequest("http://example.org/gate");
    }

    @Test
    public void b_commentsArePostedAndPaged() throws Exception {
        JobHarness.action(5040, null);
        assertEquals(TextUtils.translate("|:common_commentnull"), JobHarness.alert());
        for (int i = 1; i <= 11; i++) {
            JobHarness.fill(JobHarness.field("commenttext"), "Comment " + i);
            JobHarness.action(5040, null);
            waitShown("Comment " + i + "|http");
        }
        // newest first, ten a page
        assertTrue(JobHarness.shown().indexOf("Comment 1|") < 0);
        JobHarness.action(5042, null);
        waitShown("Comment 1|");
        assertTrue(JobHarness.shown().indexOf("Comment 11") < 0);
    }

    @Test
    public void e_ratingNeedsAChoice() throws Exception {
        JobHarness.action(5043, null); // on the page the shared link opened for Bob
        JobHarness.waitPage(32);
        JobHarness.command(1022);
        assertEquals(TextUtils.translate("|:common_chosekey"), JobHarness.alert());
        JobHarness.check("rate4");
        JobHarness.command(1022);
        JobHarness.waitAlert("|:common_ratesuc");
        // {2=4} means user 2, Bob, gave 4.
        assertEquals("{2=4}", String.valueOf(get(poi(9001), "votes")));
    }

    /**
     * Check-in (5054) sets user 1's stored position to the POI's coordinates, compared as a
     * "lat,lon" string.
     */
    @Test
    public void c_checkInMovesMeToThePoi() throws Exception {
        JobHarness.action(5054, null);
        JobHarness.waitAlert("|:location_setsuc");
        Object alice = ((Map) get(JobHarness.server.getStore(), "users")).get(new Long(1));
        assertEquals("52.5163,13.3777", get(alice, "lat") + "," + get(alice, "lon"));
    }

    /**
     * Shares the POI (5077, pages 68 and 59); sending with no friend checked raises
     * message_messagenull. The message to user 2 must end with the POI's view link for id 9001 and
     * the text, and Bob opens it with 5039 to see the page with the comments from b.
     */
    @Test
    public void d_shareArrivesAsAMessageWhoseLinkOpensThePoi() throws Exception {
        JobHarness.action(5077, null);
        JobHarness.waitPage(68);
        JobHarness.fill(JobHarness.field("sharetext"), "Meet me here");
        JobHarness.command(1042);
        JobHarness.waitPage(59);
        waitShown("choicefriends");
        JobHarness.command(1036);
        assertEquals(TextUtils.translate("|:message_messagenull"), JobHarness.alert());
        JobHarness.check("Bob");
        JobHarness.command(1036);
        JobHarness.waitAlert("|:message_sendsuc");
        List messages = (List) get(JobHarness.server.getStore(), "messages");
        Object last = messages.get(messages.size() - 1);
        assertEquals(new Long(2), get(last, "to"));
        assertTrue(String.valueOf(get(last, "data")).endsWith("/poi.cgi?op=view&id=9001 Meet me here"));
        JobHarness.switchUser("bob@example.com", "bob123");
        JobHarness.openLastMessage();
        JobHarness.action(5039, "#pagetype=30#poiid=");
        JobHarness.waitPage(30);
        JobHarness.waitShownOnPage("Brandenburg Gate");
        JobHarness.waitShownOnPage("Comment 11");
    }

    /**
     * Reads a POI by id from the store's pois map, keyed by Long; null when absent.
     */
    private static Object poi(long id) throws Exception {
        return ((Map) get(JobHarness.server.getStore(), "pois")).get(new Long(id));
    }



    private static void waitRequest(final String url) throws InterruptedException {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return requests.toString().indexOf(url) >= 0;
            }
        });
    }
}
