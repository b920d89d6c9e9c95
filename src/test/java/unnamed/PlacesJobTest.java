/*
 * Drives the places features of the client end to end through JobHarness as Alice, and checks what
 * each screen action saved by reading the backend store's records through get. Setup builds a
 * temporary memory card holding one JPEG and registers it as the emulated file system's root. It
 * then starts the logged-in session and records every emulator message text in requests, which
 * waitRequest polls for dialled numbers and opened addresses. The tests share state in name order:
 * later tests find places created earlier by name, and h relies on g leaving the saved place's
 * page open.
 */
package unnamed;

import static unnamed.JobHarness.get;
import static unnamed.JobHarness.waitShownOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.file.FileSystem;

/**
 * Places, as Alice: a new place with the camera's photo and one with a picture file
 * from the file browser; the place lists with their tabs and paging; a place's details, links,
 * rating, comments, following and sharing; editing her own place, deleting its photos and the
 * place. The tests run in name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlacesJobTest {
    /**
     * Bytes of the JPEG written to the card in logIn; b compares them with the image data the
     * store keeps for the place made from that file.
     */
    private static byte[] picture;
    /**
     * Message texts since logIn, in arrival order and never cleared. Vector's synchronized methods
     * let the listener append while waitRequest reads the whole list through toString.
     */
    private static final Vector requests = new Vector();

    /**
     * Runs once before the first test. The card folder, the file system registration and both
     * system properties are all set before startLoggedIn starts the MIDlet.
     */
    @BeforeClass
    public static void logIn() throws Exception {
        // a phone with a camera and a memory card holding /root1/photos/lake.jpg
        File disk = Files.createTempDirectory("places").toFile();
        // root1 under the fresh temporary folder is the card root that pick opens as "root1/" in b
        // and g.
        File photos = new File(disk, "root1/photos");
        photos.mkdirs();
        File lake = new File(photos, "lake.jpg");
        // Writes a 16 by 12 black RGB image as JPEG; the bytes are read back next because the
        // encoder's output, not the pixels, is what the upload must carry.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 12, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", lake);
        picture = Files.readAllBytes(lake.toPath());
        Map settings = new HashMap();
        settings.put("fsRoot", disk.getPath());
        // fsRoot points the emulated file connection at the temporary folder.
        new FileSystem().registerImplementation(settings);
        System.setProperty("microedition.io.file.FileConnection.version", "1.0");
        System.setProperty("microedition.media.version", "1.1");
        JobHarness.startLoggedIn("alice@example.com", "alice123");
        // Registered after login, so messages shown during startup are not recorded.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(text);
            }
        });
    }

    /**
     * Creates a place from a camera shot. Main bar entry 1 opens page 6 and FIRE leads to page 7.
     * Action 5001 with an empty name raises place_namenull; once the place is named it moves to
     * page 9 for the details.
     */
    @Test
    public void a_cameraPlaceShowsInMineAndOnTheMap() throws Exception {
        JobHarness.mainBar(1);
        JobHarness.waitPage(6);
        Thread.sleep(1500); // the viewfinder starts; fire takes the picture
        JobHarness.key(JobHarness.canvas().getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        JobHarness.waitPage(7);
        JobHarness.action(5001, null);
        assertEquals(TextUtils.translate("|:place_namenull"), JobHarness.alert());
        JobHarness.fill(JobHarness.field("placename"), "Blue Door Bakery");
        JobHarness.action(5001, null);
        JobHarness.waitPage(9);
        JobHarness.fill(JobHarness.field("description"), "Fresh bread");
        JobHarness.fill(JobHarness.field("tag"), "bread");
        // Waits until the community choice shows its second entry before index 1 is selected.
        waitShownOnPage("Coffee lovers");
        JobHarness.field("community").setSelectedIndex(1); // the select key steps to "Coffee lovers"
        JobHarness.command(1013);
        JobHarness.waitAlert("|:place_createsuc");
        Object place = place("Blue Door Bakery");
        // Expected: description, tags as a list, community id and image count; 101 is the
        // community chosen at index 1, and the camera shot is the only image.
        assertEquals("Fresh bread [bread] 101 1", get(place, "desc") + " " + get(place, "tags") + " "
                + get(place, "community") + " " + ((List) get(place, "images")).size());

        JobHarness.command(1017); // "my places on map"
        // The map counts as shown when no popup screen is current, and the new place's name must
        // also be on it.
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == null && JobHarness.shown().indexOf("Blue Door Bakery") >= 0;
            }
        });
        JobHarness.mainBar(0);
        JobHarness.waitPage(10);
        // The mine tab lists the new place with a link to page 12 carrying its id.
        JobHarness.action(-1, "type=mine");
        waitShownOnPage("#pagetype=12#placeid=" + get(place, "id") + "#");
    }

    /**
     * Creates a place from a file. Command 1037 opens the file browser on page 73, and pick walks
     * root1/, photos/ and lake.jpg to page 76. Command 1057 then leads to the naming page 65, and
     * action 5090 to the details page 67.
     */
    @Test
    public void b_filePlaceFromTheFileBrowser() throws Exception {
        JobHarness.mainBar(1);
        JobHarness.waitPage(6);
        JobHarness.command(1037);
        JobHarness.waitPage(73);
        pick("root1/");
        waitShownOnPage("photos/");
        pick("photos/");
        waitShownOnPage("lake.jpg");
        pick("lake.jpg");
        JobHarness.waitPage(76);
        JobHarness.command(1057);
        JobHarness.waitPage(65);
        JobHarness.fill(JobHarness.field("attachplacename"), "Lake View");
        JobHarness.action(5090, null);
        JobHarness.waitPage(67);
        JobHarness.fill(JobHarness.field("descriptionattach"), "Quiet water");
        // Clears any alert left on the details page before the create command.
        dismissAlert();
        JobHarness.command(1041);
        JobHarness.waitAlert("|:place_createsuc");
        // the map, and the creation pages are out of the history: Back from the next page ends there
        JobHarness.Condition onMap = new JobHarness.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == null;
            }
        };
        JobHarness.waitUntil(onMap);
        // Opens main bar entry 2 (page 18), then command 1100 goes back; the map must come back
        // rather than a creation page.
        JobHarness.mainBar(2);
        JobHarness.waitPage(18);
        JobHarness.command(1100);
        JobHarness.waitUntil(onMap);
        // The first stored image must have type image/jpeg and the file's exact bytes; ISO-8859-1
        // maps each byte to one char, so the strings compare byte for byte.
        Object image = ((List) get(place("Lake View"), "images")).get(0);
        assertEquals("image/jpeg " + new String(picture, "ISO-8859-1"),
                get(image, "mime") + " " + new String((byte[]) get(image, "data"), "ISO-8859-1"));
    }

    /**
     * Adds ten places owned by Bob straight into the store. The newest list page then shows Spot
     * 10 but not Lake View; action 5003 pages forward to Lake View and 5004 back.
     */
    @Test
    public void c_newPlacesArePagedTenAtATime() throws Exception {
        Object store = JobHarness.server.getStore();
        // Users are keyed by Long; id 2 is the account that e checks as the message receiver after
        // Bob is chosen.
        Object bob = ((Map) get(store, "users")).get(new Long(2));
        // addPlace is looked up with its exact parameter types: owner, name, two strings, latitude
        // and longitude as Double, and a last string, passed here as NONE. setAccessible allows
        // the call even if it is not public.
        Method add = store.getClass().getDeclaredMethod("addPlace", bob.getClass(), String.class, String.class,
                String.class, Double.class, Double.class, String.class);
        add.setAccessible(true);
        for (int i = 1; i <= 10; i++) {
            add.invoke(store, bob, "Spot " + i, "", "", new Double(-33.9), new Double(18.4), "NONE");
        }
        JobHarness.mainBar(0);
        JobHarness.waitPage(10);
        waitShownOnPage("Spot 10");
        // indexOf below zero means the text is absent from the current page.
        assertTrue(JobHarness.shownOnPage().indexOf("Lake View") < 0);
        JobHarness.action(5003, null);
        waitShownOnPage("Lake View");
        assertTrue(JobHarness.shownOnPage().indexOf("Spot 10") < 0);
        JobHarness.action(5004, null);
        waitShownOnPage("Spot 10");
    }

    /**
     * Corner Cafe is not created by these tests; it is found in the store by name and opened from
     * the mine tab with action 5007 and its row's link.
     */
    @Test
    public void d_aPlaceShowsItsDetailsAndLinks() throws Exception {
        String cafe = "placeid=" + get(place("Corner Cafe"), "id") + "#";
        JobHarness.action(-1, "type=mine");
        waitShownOnPage(cafe);
        JobHarness.action(5007, cafe);
        JobHarness.waitPage(12);
        waitShownOnPage("Best flat white in town");
        assertTrue(JobHarness.shownOnPage().indexOf("Created by |Alice") >= 0);
        // laid out: on a line of its own, as "Created by" fills the row
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                // A height above zero means the creator's link row was laid out.
                return JobHarness.findWidget(5008, "peopleid=1#").bounds.height > 0;
            }
        });
        // four of five stars: Bob gave it 4
        Vector stars = JobHarness.widgets(ImageItem.class);
        int full = 0;
        for (int i = 0; i < stars.size(); i++) {
            // A star counts as full only when its user data is the same object as icon 156.
            full += ((Widget) stars.elementAt(i)).userData == IconCache.getIconById(156) ? 1 : 0;
        }
        assertEquals(4, full);
        // The more tab adds the description, address, phone and web links.
        JobHarness.action(-1, "type=getplacemore");
        waitShownOnPage("Small cafe with good espresso");
        assertTrue(JobHarness.shownOnPage().indexOf("Torstrasse 1") >= 0);
        // 5018 dials and 5017 browses; each shows up as a message text caught by the listener.
        JobHarness.action(5018, null);
        waitRequest("tel:+49302345678");
        JobHarness.action(5017, null);
        waitRequest("http://example.org/cornercafe");
        // her own place: edit and delete, no follow
        assertTrue(JobHarness.findWidget(5080, null) != null && JobHarness.findWidget(5082, null) != null);
        // 5023 is the follow action, expected to be absent on a place of her own.
        assertNull(JobHarness.findWidget(5023, null));
    }

    /**
     * Works on Park Loop, a friend's place, opened from the friendplace tab. An empty comment
     * raises common_commentnull and a filled one appears on the page. Follow (5023) then stores
     * the place id in user 1's favs, and a second follow raises the already-favorite alert.
     */
    @Test
    public void e_aFriendsPlaceIsCommentedFollowedAndShared() throws Exception {
        Object loop = place("Park Loop");
        openFriendsPlace(loop);

        JobHarness.action(5016, null);
        assertEquals(TextUtils.translate("|:common_commentnull"), JobHarness.alert());
        JobHarness.fill(JobHarness.field("commenttext"), "Nice and flat");
        JobHarness.action(5016, null);
        waitShownOnPage("Nice and flat");

        JobHarness.action(-1, "type=getplacemore");
        JobHarness.action(5023, null);
        JobHarness.waitAlert("|:place_followsuc");
        // favs printing as a list of just this id shows the follow added it once.
        assertEquals("[" + get(loop, "id") + "]",
                String.valueOf(get(((Map) get(JobHarness.server.getStore(), "users")).get(new Long(1)), "favs")));
        // Clears the success alert so the second follow's alert can be told apart.
        dismissAlert();
        JobHarness.action(5023, null);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return "Place already favorite!".equals(JobHarness.alert());
            }
        });
        // 5080 (edit) must be missing on a place that is not Alice's.
        assertNull(JobHarness.findWidget(5080, null));

        // Sharing goes through page 68 for the text and the friends page 59. Sending with nobody
        // checked raises message_messagenull.
        JobHarness.action(5078, null);
        JobHarness.waitPage(68);
        JobHarness.fill(JobHarness.field("sharetext"), "Run with me");
        JobHarness.command(1042);
        JobHarness.waitPage(59);
        waitShownOnPage("Bob");
        JobHarness.command(1036);
        assertEquals(TextUtils.translate("|:message_messagenull"), JobHarness.alert());
        JobHarness.check("Bob");
        JobHarness.command(1036);
        JobHarness.waitAlert("|:message_sendsuc");
        List messages = (List) get(JobHarness.server.getStore(), "messages");
        Object last = messages.get(messages.size() - 1);
        assertEquals(new Long(2), get(last, "to"));
        // The message data must end with the place id followed by the typed text; the first
        // argument prints the data if the check fails.
        assertTrue(String.valueOf(get(last, "data")), String.valueOf(get(last, "data")).endsWith(get(loop, "id") + " Run with me"));
        // Bob fires on the message's link: the place's page, its details and comments
        JobHarness.switchUser("bob@example.com", "bob123");
        JobHarness.openLastMessage();
        // Action 5007 matched by the link prefix opens the shared place's page 12 from the
        // message.
        JobHarness.action(5007, "#pagetype=12#placeid=");
        JobHarness.waitPage(12);
        waitShownOnPage("A 5 km running loop");
        waitShownOnPage("Nice and flat");
        // and the place Alice follows is among her places
        JobHarness.switchUser("alice@example.com", "alice123");
        // openPlace waits until the place's row shows on the mine tab, so the followed place must
        // be listed there.
        openPlace(loop, "mine");
    }

    /**
     * Action 5031 on the place opens the rating page 3. Confirming with no choice raises
     * common_chosekey, and rate5 stores vote 5 for user 1. A second vote with rate2 gives
     * ALREADY_VOTED and leaves the votes map as {1=5}.
     */
    @Test
    public void f_aPlaceIsRatedOnce() throws Exception {
        Object loop = place("Park Loop");
        String park = "placeid=" + get(loop, "id") + "#";
        openFriendsPlace(loop);
        JobHarness.action(5031, park);
        JobHarness.waitPage(3);
        JobHarness.command(1021);
        assertEquals(TextUtils.translate("|:common_chosekey"), JobHarness.alert());
        JobHarness.check("rate5");
        JobHarness.command(1021);
        JobHarness.waitAlert("|:common_ratesuc");
        assertEquals("{1=5}", String.valueOf(get(loop, "votes")));
        JobHarness.check("rate2");
        JobHarness.command(1021);
        JobHarness.waitAlert("|:ALREADY_VOTED");
        assertEquals("{1=5}", String.valueOf(get(loop, "votes")));
    }

    /**
     * Edits the bakery from its more tab: 5080 opens page 61 and the text fields are refilled.
     * 5083 then adds lake.jpg three times through the file browser, each time returning to page
     * 61, and a fourth 5083 is refused with editplaceuploadlimtip.
     */
    @Test
    public void g_ownPlaceIsEditedWithUpToThreeNewPictures() throws Exception {
        Object bakery = place("Blue Door Bakery");
        openPlace(bakery, "mine");
        JobHarness.action(-1, "type=getplacemore");
        waitShownOnPage("Edit place");
        JobHarness.action(5080, null);
        JobHarness.waitPage(61);
        JobHarness.fill(JobHarness.field("Name"), "Blue Door Bakehouse");
        JobHarness.fill(JobHarness.field("Description"), "Bread and cake");
        JobHarness.fill(JobHarness.field("Tags"), "bread cake");
        JobHarness.fill(JobHarness.field("Address"), "Main Street 5");
        JobHarness.fill(JobHarness.field("Url"), "https://example.org/bluedoor");
        for (int i = 0; i < 3; i++) {
            JobHarness.action(5083, null);
            JobHarness.waitPage(73);
            pick("root1/");
            waitShownOnPage("photos/");
            pick("photos/");
            waitShownOnPage("lake.jpg");
            pick("lake.jpg");
            JobHarness.waitPage(76);
            JobHarness.command(1057);
            JobHarness.waitPage(61);
        }
        JobHarness.action(5083, null);
        assertEquals(TextUtils.translate("|:editplaceuploadlimtip"), JobHarness.alert());
        // the keys: down to the first picture's line, then select it
        for (int i = 0; i < 20 && (MainCanvas.currentScreen.getCurrentWidget() == null
                || MainCanvas.currentScreen.getCurrentWidget().offsetX != 5084); i++) {
            key(javax.microedition.lcdui.Canvas.DOWN);
        }
        key(javax.microedition.lcdui.Canvas.FIRE);
        // Removing one of three pending pictures must leave two, both in App.pendingUploads and as
        // rows on the page.
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                Vector rows = JobHarness.widgets(LabelledTextItem.class);
                int removable = 0;
                for (int i = 0; i < rows.size(); i++) {
                    removable += ((Widget) rows.elementAt(i)).offsetX == 5084 ? 1 : 0;
                }
                return App.pendingUploads.size() == 2 && removable == 2;
            }
        });
        // Command 5085 saves. The record then has the new texts, tags split on the space into
        // [bread, cake], and 3 images: the camera shot plus the two remaining uploads.
        JobHarness.command(5085);
        JobHarness.waitAlert("|:editplacesavepicsuc");
        assertEquals("Blue Door Bakehouse|Bread and cake|[bread, cake]|Main Street 5|https://example.org/bluedoor|3",
                get(bakery, "name") + "|" + get(bakery, "desc") + "|" + get(bakery, "tags") + "|" + get(bakery, "addr")
                + "|" + get(bakery, "url") + "|" + ((List) get(bakery, "images")).size());
    }

    /**
     * Starts where g left off: after saving, page 12 of the renamed place must show again without
     * being reopened.
     */
    @Test
    public void h_ownPlacesPhotosAreDeleted() throws Exception {
        Object bakery = place("Blue Door Bakehouse");
        // the saved place shows again
        JobHarness.waitPage(12);
        waitShownOnPage("Blue Door Bakehouse");
        waitShownOnPage("Rate this place");
        JobHarness.action(-1, "type=getplacemore");
        waitShownOnPage("Edit place");
        // its https address opens as it is
        Vector links = JobHarness.widgets(LabelledTextItem.class);
        for (int i = 0; i < links.size(); i++) {
            Widget link = (Widget) links.elementAt(i);
            if (link.offsetX == 5017 && "https://example.org/bluedoor".equals(link.getExtra())) {
                JobHarness.select(link);
            }
        }
        waitRequest("https://example.org/bluedoor");
        assertTrue(requests.toString().indexOf("http://https://") < 0);
        // From the edit page 61, action 5081 opens the photo list page 62.
        JobHarness.action(5080, null);
        JobHarness.waitPage(61);
        JobHarness.action(5081, null);
        JobHarness.waitPage(62);
        dismissAlert();
        JobHarness.command(5086);
        assertEquals(TextUtils.translate("|:file_chosepic"), JobHarness.alert());
        // Checks the first and third of the three photos; deleting both leaves 1 image in the
        // store.
        JobHarness.check("0");
        JobHarness.check("2");
        JobHarness.command(5086);
        JobHarness.waitAlert("|:delplacepicsuc");
        assertEquals(1, ((List) get(bakery, "images")).size());
    }

    /**
     * Deletes the bakery through 5082 and the confirm page 78, and checks that its record is gone.
     * On Park Loop, a friend's place, the more tab then has no delete action.
     */
    @Test
    public void i_onlyTheOwnerDeletesAPlace() throws Exception {
        Object bakery = place("Blue Door Bakehouse");
        openPlace(bakery, "mine");
        JobHarness.action(-1, "type=getplacemore");
        waitShownOnPage("Delete place");
        JobHarness.action(5082, null);
        JobHarness.waitPage(78);
        JobHarness.command(5092);
        JobHarness.waitAlert("|:delplacesuc");
        assertNull(place("Blue Door Bakehouse"));
        // a friend's place offers no deleting
        openFriendsPlace(place("Park Loop"));
        JobHarness.action(-1, "type=getplacemore");
        waitShownOnPage("Follow this place");
        assertNull(JobHarness.findWidget(5082, null));
    }

    /** Opens the place from the friends' tab of the place lists. */
    private static void openFriendsPlace(Object place) throws Exception {
        openPlace(place, "friendplace");
    }

    /** Opens the place's page 12 from its row on this tab of the places page. */
    private static void openPlace(Object place, String tab) throws Exception {
        // The row's link text ends with "#" so that, for example, id 1 does not also match id 12.
        String link = "placeid=" + get(place, "id") + "#";
        JobHarness.mainBar(0);
        JobHarness.waitPage(10);
        JobHarness.action(-1, "type=" + tab);
        waitShownOnPage(link);
        JobHarness.action(5007, link);
        JobHarness.waitPage(12);
        // Waits for "Rate this place" so the page has its content before the caller acts on it.
        waitShownOnPage("Rate this place");
    }

    /** Presses and releases the key of this game action. */
    private static void key(int action) throws Exception {
        JobHarness.key(JobHarness.canvas().getKeyCode(action));
    }

    /** Dismisses the alert box, as the next key press does. */
    private static void dismissAlert() throws Exception {
        // The alert is held in MainCanvas's static alertPopup field, so setting it to null by
        // reflection removes it without a key press.
        Field f = MainCanvas.class.getDeclaredField("alertPopup");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Linear search of the store's places map by exact name. It returns the first match in the
     * map's iteration order, or null when there is none; i relies on that null to check a
     * deletion.
     */
    private static Object place(String name) throws Exception {
        for (Iterator it = ((Map) get(JobHarness.server.getStore(), "places")).values().iterator(); it.hasNext();) {
            Object p = it.next();
            if (name.equals(get(p, "name"))) {
                return p;
            }
        }
        return null;
    }

    /** Selects an entry of the file browser's list by its text, as the select key does. */
    private static void pick(String entry) throws Exception {
        // File browser entries are LabelledTextItem widgets with offsetX 5091. The title must
        // match exactly, including the trailing slash on folders.
        Vector links = JobHarness.widgets(LabelledTextItem.class);
        for (int i = 0; i < links.size(); i++) {
            LabelledTextItem link = (LabelledTextItem) links.elementAt(i);
            if (link.offsetX == 5091 && entry.equals(link.getTitle())) {
                JobHarness.select(link);
                return;
            }
        }
        // Fails at once with the shown text when no entry matches, instead of waiting.
        throw new AssertionError("no entry " + entry + ": " + JobHarness.shown());
    }


    /**
     * Searches the whole message history, so a text already seen in an earlier test also satisfies
     * a later wait.
     */
    private static void waitRequest(final String url) throws InterruptedException {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return requests.toString().indexOf(url) >= 0;
            }
        });
    }

}
