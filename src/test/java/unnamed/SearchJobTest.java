package unnamed;

import static unnamed.JobHarness.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Search, page 17: a category of the directory (page 29), a content search (page 55)
 * paged by ten, and a people search (page 81); each opens its results.
 */
public class SearchJobTest {

    @Test
    public void categoryContentAndPeopleSearchOpenTheirResults() throws Exception {
        JobHarness.startLoggedIn("alice@example.com", "alice123");
        JobHarness.mainBar(7);
        JobHarness.waitPage(17);
        waitShown("Landmark");

        // a category lists the places and POIs of that category
        JobHarness.action(5087, "searchcategory=LANDMARK#");
        JobHarness.waitPage(29);
        waitShown("Victory Column");
        // The category list holds only that category's entries.
        assertTrue(JobHarness.shown().indexOf("Museum Island") < 0);
        JobHarness.action(5088, "poiid=9006#");
        JobHarness.waitPage(30);
        waitShown("Column with a viewing platform");
        // Issued twice: the first leaves page 30, the second returns to page 17.
        JobHarness.command(1100);
        JobHarness.command(1100);
        JobHarness.waitPage(17);

        // content search: a word nothing contains, then every place, POI and person, ten a page
        JobHarness.action(-1, "type=searchpoiplace");
        // The form's widgets appear after the page is built, so the test waits before filling the
        // keyword.
        waitWidget(5070, null);
        JobHarness.fill(JobHarness.field("keyword"), "zzz");
        JobHarness.action(5070, null);
        JobHarness.waitPage(55);
        JobHarness.waitAlert("|:common_placesnull");
        JobHarness.command(1100);
        JobHarness.waitPage(17);
        JobHarness.action(-1, "type=searchpoiplace");
        waitWidget(5070, null);
        // An empty keyword matches everything, which gives more than ten results and so a second
        // page.
        JobHarness.fill(JobHarness.field("keyword"), "");
        JobHarness.action(5070, null);
        JobHarness.waitPage(55);
        waitShown(">>");
        // The first page offers only ">>", and after paging the last page offers only "<<".
        assertNull(JobHarness.findWidget(5045, null));
        JobHarness.action(5044, null);
        waitShown("<<");
        assertNull(JobHarness.findWidget(5044, null));
        assertNotNull(JobHarness.findWidget(5008, "peopleid=2#"));
        JobHarness.command(1100);
        JobHarness.waitPage(17);

        // people search in e-mail addresses (the second choice of "Search in")
        JobHarness.action(-1, "type=searchpeople");
        waitWidget(5094, null);
        JobHarness.fill(JobHarness.field("keywordpeople"), "carol@");
        JobHarness.field("searchin").setSelectedIndex(1);
        JobHarness.action(5094, null);
        JobHarness.waitPage(81);
        waitWidget(5008, "peopleid=3#");
        // "carol@" matches only user 3's address.
        assertEquals(null, JobHarness.findWidget(5008, "peopleid=2#"));
        JobHarness.action(5008, "peopleid=3#");
        JobHarness.waitPage(13);
        // The screen title carries the page type and the person opened.
        assertEquals("#pagetype=13#peopleid=3#", MainCanvas.currentScreen.title);
    }

    /**
     * Polls until a widget with this code and link exists; a null link is passed as is.
     */
    private static void waitWidget(final int code, final String link) throws InterruptedException {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return JobHarness.findWidget(code, link) != null;
            }
        });
    }

}
