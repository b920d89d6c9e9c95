/*
 * Drives the app's people and friends pages as Alice, with Dave added straight into the server
 * store by reflection before any test runs. The tests run in name order on one MIDlet and share
 * its state. Test b logs out and in as Dave, test c logs back in as Alice, and test d adds ten
 * more users. The shows and alerts conditions poll the page and alert text. Results are checked by
 * reading store fields through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * People and friends, as Alice: the people tabs with paging, a person's page with
 * friends, places and comments, a friend request from both sides, and sharing a person.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleJobTest {
    /**
     * Id given by the store to Dave, used in link parts such as "peopleid=<id>#".
     */
    private static long dave;

    @BeforeClass
    public static void start() throws Exception {
        JobHarness.startLoggedIn("alice@example.com", "alice123");
        // Dave exists on the server but has no link to Alice until test b.
        dave = addUser("Dave");
    }

    @Test
    public void a_viewPersonWithFriendsPlacesAndComments() throws Exception {
        // Opens user 2 from the friends tab, then "getpeoplemore" loads the rest of the person
        // page.
        openPerson(2, true);
        JobHarness.waitUntil(shows("Out running"));
        JobHarness.action(-1, "type=getpeoplemore");
        JobHarness.waitUntil(shows("#pagetype=16#peopleid=2#"));
        // From the person page: friends 5019 gives page 14, places 5020 gives page 15, comments
        // 5021 gives page 16.
        JobHarness.action(5019, null);
        JobHarness.waitPage(14);
        JobHarness.waitUntil(shows("#pagetype=13#peopleid=1#"));
        JobHarness.command(1100);
        JobHarness.waitPage(13);
        JobHarness.action(5020, null);
        JobHarness.waitPage(15);
        JobHarness.waitUntil(shows("Park Loop"));
        JobHarness.command(1100);
        JobHarness.waitPage(13);
        JobHarness.action(5021, null);
        JobHarness.waitPage(16);
        JobHarness.action(5028, null);
        // Posting (5028) with an empty comment field is refused with common_commentnull.
        JobHarness.waitAlert("|:common_commentnull");
        JobHarness.fill(JobHarness.field("commenttext"), "Nice loop");
        JobHarness.action(5028, null);
        JobHarness.waitUntil(shows("|Nice loop|"));
        JobHarness.command(1019);
    }

    @Test
    public void b_friendRequestDeclinedThenSentAndAccepted() throws Exception {
        // Carol's request to Alice, under messages: declined
        JobHarness.mainBar(3);
        JobHarness.waitPage(34);
        // Carol's request (peopleid 3) shows on the messages page as a link to page 38. Command
        // 1026 declines it.
        JobHarness.waitUntil(shows("#pagetype=38#peopleid=3#"));
        JobHarness.action(5052, "peopleid=3#");
        JobHarness.waitPage(38);
        JobHarness.command(1026);
        JobHarness.waitAlert("|:friend_reject");
        // Alice asks Dave; the second try is refused by the service
        JobHarness.command(1019);
        openPerson(dave, false);
        JobHarness.waitUntil(shows("|" + TextUtils.translate("|:people_addfriend") + "|"));
        // The first 5014 gets an alert naming Dave. The second gets one containing "already", so a
        // request is not sent twice.
        JobHarness.action(5014, null);
        JobHarness.waitUntil(alerts("Dave"));
        JobHarness.action(5014, null);
        JobHarness.waitUntil(alerts("already"));
        // Dave sees it under messages and accepts; his friends tab then lists Alice
        JobHarness.command(1031);
        JobHarness.waitPage(8);
        JobHarness.fill(App.mapView.findItem("username", 201), "dave@example.com");
        // addUser("Dave") stored the password as name + "123", that is "Dave123".
        JobHarness.fill(App.mapView.findItem("password", 201), "Dave123");
        JobHarness.command(1014);
        JobHarness.waitPage(5);
        JobHarness.mainBar(3);
        JobHarness.waitPage(34);
        JobHarness.waitUntil(shows("#pagetype=38#peopleid=1#"));
        JobHarness.action(5052, "peopleid=1#");
        JobHarness.waitPage(38);
        // 1025 accepts Alice's request, and the alert names her.
        JobHarness.command(1025);
        JobHarness.waitUntil(alerts("Alice"));
        JobHarness.command(1019);
        JobHarness.mainBar(5);
        JobHarness.waitPage(11);
        JobHarness.action(-1, "type=friends");
        JobHarness.waitUntil(shows("#pagetype=13#peopleid=1#"));
        // and Alice's friends (page 14 from her page) now hold Dave
        JobHarness.action(5008, "peopleid=1#");
        JobHarness.waitPage(13);
        JobHarness.action(-1, "type=getpeoplemore");
        // After loading more, Alice's page gives her friend count as 2.
        JobHarness.waitUntil(shows("2 friends"));
        JobHarness.action(5019, null);
        JobHarness.waitPage(14);
        JobHarness.waitUntil(shows("#pagetype=13#peopleid=" + dave + "#"));
    }

    @Test
    public void c_sharePersonWithAFriend() throws Exception {
        // Test b left Dave logged in, so Alice logs in again here.
        JobHarness.command(1031);
        JobHarness.waitPage(8);
        JobHarness.fill(App.mapView.findItem("username", 201), "alice@example.com");
        JobHarness.fill(App.mapView.findItem("password", 201), "alice123");
        JobHarness.command(1014);
        JobHarness.waitPage(5);
        openPerson(dave, false);
        JobHarness.action(-1, "type=getpeoplemore");
        JobHarness.waitUntil(shows("|" + TextUtils.translate("|:common_sharefri") + "|"));
        // Share (5076) opens page 68 for a text. 1042 goes on to page 59, where friends are
        // ticked.
        JobHarness.action(5076, null);
        JobHarness.waitPage(68);
        JobHarness.fill(JobHarness.field("sharetext"), "He runs too");
        JobHarness.command(1042);
        JobHarness.waitPage(59);
        JobHarness.waitUntil(shows("|Bob|"));
        // no friend ticked: refused
        JobHarness.command(1036);
        JobHarness.waitAlert("|:message_messagenull");
        JobHarness.check("Bob");
        JobHarness.command(1036);
        JobHarness.waitAlert("|:message_sendsuc");
        // a message to Bob with the link to Dave's page
        Object store = JobHarness.server.getStore();
        List messages = (List) field(store, "messages");
        Object last = messages.get(messages.size() - 1);
        assertEquals(new Long(2), field(last, "to"));
        // The data must contain "uid=<Dave's id> He runs too" after its start. The message text is
        // passed first so that it is shown on failure.
        assertTrue((String) field(last, "data"), ((String) field(last, "data")).indexOf("uid=" + dave + " He runs too") > 0);
    }

    @Test
    public void d_browsePeopleWithPaging() throws Exception {
        // ten more accounts: the new tab then pages (Bob, Carol, Dave and these: 13 people)
        for (int i = 0; i < 10; i++) {
            addUser("Runner " + i);
        }
        JobHarness.mainBar(5);
        JobHarness.waitPage(11);
        waitRows(10);
        assertNotNull(JobHarness.findWidget(5005, null));
        assertNull(JobHarness.findWidget(5006, null));
        JobHarness.action(5005, null);
        waitRows(3);
        assertNotNull(JobHarness.findWidget(5006, null));
    }

    /** From the people page: on the new tab (the first page of it), or on the friends tab. */
    private static void openPerson(long id, boolean friend) throws Exception {
        JobHarness.mainBar(5);
        JobHarness.waitPage(11);
        if (friend) {
            JobHarness.action(-1, "type=friends");
        }
        // The trailing "#" keeps "peopleid=1#" from matching "peopleid=12#".
        JobHarness.waitUntil(shows("#pagetype=13#peopleid=" + id + "#"));
        JobHarness.action(5008, "peopleid=" + id + "#");
        JobHarness.waitPage(13);
    }

    /** The current page shows this text. */
    private static JobHarness.Condition shows(final String text) {
        return new JobHarness.Condition() {
            public boolean holds() {
                // A plain substring test, so callers wrap values in "#" or "|" to avoid partial
                // matches.
                return JobHarness.shownOnPage().indexOf(text) >= 0;
            }
        };
    }

    /** The alert box shows a text with this part. */
    private static JobHarness.Condition alerts(final String part) {
        return new JobHarness.Condition() {
            public boolean holds() {
                // alert() is null until an alert shows, hence the check before indexOf.
                return JobHarness.alert() != null && JobHarness.alert().indexOf(part) >= 0;
            }
        };
    }

    /** The number of people rows (which open page 13) on the current page. */
    private static void waitRows(final int n) throws Exception {
        // Waits until exactly n rows are counted, polling through waitUntil.
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                int rows = 0;
                Vector v = JobHarness.widgets(ItemListWidget.class);
                for (int i = 0; i < v.size(); i++) {
                    Widget w = (Widget) v.elementAt(i);
                    // A row counts only when its offsetX is 5008 and it belongs to the current
                    // screen, so widgets left over from earlier screens are not counted.
                    rows += w.offsetX == 5008 && w.screen == MainCanvas.currentScreen ? 1 : 0;
                }
                return rows == n;
            }
        });
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so an inherited field throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static long addUser(String name) throws Exception {
        Object store = JobHarness.server.getStore();
        Method add = store.getClass().getDeclaredMethod("addUser", String.class, String.class, String.class,
                String.class, Double.class, Double.class);
        add.setAccessible(true);
        Object user = add.invoke(store, name.toLowerCase() + "@example.com", null, name + "123", name,
                new Double(52.5), new Double(13.4));
        // Returns the new user's id read from its "id" field, as a long.
        return ((Long) field(user, "id")).longValue();
    }
}
