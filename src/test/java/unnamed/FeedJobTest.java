package unnamed;

import static unnamed.JobHarness.get;
import static unnamed.JobHarness.waitShown;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/**
 * The events feed and ads: my feed (my events and my friends') pages by ten, a row
 * opens what it names, a person's feed has only that person's events; the ad row atop the list
 * opens the ad page and its URL, and a list still shows when no ad is served.
 */
public class FeedJobTest {

    @Test
    public void feedsPageAndFollowTheirRowsAndTheAdRowOpensTheAd() throws Exception {
        JobHarness.startLoggedIn("alice@example.com", "alice123");
        Object store = JobHarness.server.getStore();
        // Bob is user 2 in the backend store, looked up with a Long key.
        Object bob = ((Map) get(store, "users")).get(new Long(2));
        Class user = Class.forName("backend.Store$User");
        // Store.event is not public, so it is reached by reflection; the place and the last user
        // are left null.
        Method event = store.getClass().getDeclaredMethod("event", user, String.class, String.class,
                Class.forName("backend.Store$Place"), user);
        event.setAccessible(true);
        for (int i = 1; i <= 6; i++) {
            // six status changes of Bob's: with the five seeded events the feed has eleven
            event.invoke(store, bob, "SET_STATUS", "status " + i, null, null);
        }
        // Main bar item 2 opens my feed, page 18.
        JobHarness.mainBar(2);
        JobHarness.waitPage(18);
        // ">>" appears once the eleven events overflow the first page of ten.
        waitShown(">>");
        assertNotNull(JobHarness.findWidget(5069, "advid=7001#"));
        assertTrue(JobHarness.shown().indexOf("Alice added Corner Cafe") >= 0);
        // The oldest event falls on the second page.
        assertTrue(JobHarness.shown().indexOf("Bob added Alice as a friend") < 0);

        // Bob's row opens his page, whose Events link shows his events only
        JobHarness.action(5007, "peopleid=2#");
        JobHarness.waitPage(13);
        // The widget with action -1 whose link asks for more of Bob's page.
        JobHarness.action(-1, "type=getpeoplemore");
        waitShown("#pagetype=18#peopleid=2#");
        JobHarness.action(5034, null);
        waitShown("Bob added Park Loop");
        assertTrue(JobHarness.shown().indexOf("Alice added Corner Cafe") < 0);
        // Two 1100 commands close Bob's events and then his page, back to my feed.
        JobHarness.command(1100);
        JobHarness.command(1100);
        JobHarness.waitPage(18);

        // the next page has the oldest event
        waitShown(">>");
        JobHarness.action(5033, null);
        waitShown("Bob added Alice as a friend");
        assertNotNull(JobHarness.findWidget(5032, null));

        // the ad row opens the ad page, and there its web address
        JobHarness.action(5069, "advid=7001#");
        JobHarness.waitPage(54);
        waitShown("Two espressos for the price of one");
        final Vector requests = new Vector();
        // The ad's URL shows up as a MicroEmulator message; the listener keeps each message's text
        // so the URL can be searched for.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(text);
            }
        });
        JobHarness.action(5017, null);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return requests.toString().indexOf("http://example.org/ads/espresso") >= 0;
            }
        });

        // with no ad served the list still shows
        ((List) get(store, "ads")).clear();
        JobHarness.command(1100);
        JobHarness.waitPage(18);
        JobHarness.command(1020);
        waitShown("Alice added Corner Cafe");
        assertNull(JobHarness.findWidget(5069, null));
    }


}
