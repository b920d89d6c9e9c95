package unnamed;

import static unnamed.JobHarness.get;
import static unnamed.JobHarness.waitShownOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.location.LocationProvider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main map, its shortcuts, the main bar, checking in and the map's settings, as
 * Alice with the GPS stand-in at her place in Berlin. The tests run in name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobTest {

    /**
     * This runs once for the class. Each test carries on from the page and settings the one before
     * it left, so renaming a test moves it in the order.
     */
    @BeforeClass
    public static void logIn() throws Exception {
        System.setProperty("microedition.media.version", "1.1"); // the new-place camera page
        // This is set before login so the first fix and the map centre are this spot. Later checks
        // compare against this exact text.
        LocationProvider.setPosition("52.5201,13.4049");
        JobHarness.startLoggedIn("alice@example.com", "alice123");
        JobHarness.command(3000); // "Map": the main bar goes, the keys move the map
    }

    @Test
    public void a_keysPanZoomAndRecentreTheTiledMapAndOpenAMarker() throws Exception {
        final MapView map = App.map();
        // A tile under the centre shows the map is drawn before the keys pan it.
        waitTile();
        double lon = map.getCenter().getLongitude();
        JobHarness.key(Canvas.KEY_NUM6);
        // NUM6 pans east, so the longitude grows.
        assertTrue(map.getCenter().getLongitude() > lon);
        int zoom = map.getZoom();
        JobHarness.key(Canvas.KEY_NUM1);
        assertEquals(zoom - 1, map.getZoom()); // a closer look, drawn from new tiles
        waitTile();
        // NUM3 undoes NUM1's step, which brings the map back to the starting zoom.
        JobHarness.key(Canvas.KEY_NUM3);
        assertEquals(zoom, map.getZoom());
        // NUM0 recentres on the own position set in logIn.
        JobHarness.key(Canvas.KEY_NUM0);
        assertEquals("52.5201,13.4049", at(map.getCenter()));
        // three steps up bring the head of my pin under the crosshair: its popup, then my page
        for (int i = 0; i < 3; i++) {
            JobHarness.key(Canvas.KEY_NUM2);
        }
        // FIRE is a game action, and getKeyCode gives this canvas's key code for it, which is what
        // the harness sends.
        JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.FIRE));
        JobHarness.waitPage(13);
        waitShownOnPage("#pagetype=13#peopleid=1#");
        // Back to the map so the next test starts from it.
        JobHarness.command(1100);
    }

    @Test
    public void b_theMainBarOpensEachOfItsPages() throws Exception {
        JobHarness.command(3001); // the map menu's "Menu": the main bar
        final Carousel bar = JobHarness.canvas().menuBar;
        // new place (camera), places, people, messages, search, settings, events
        int[][] pages = {{1, 6}, {0, 10}, {5, 11}, {3, 34}, {7, 17}, {6, 31}, {2, 18}};
        // Each pair is {bar id, page it opens}. The order must follow the bar, since each step is
        // one RIGHT press.
        for (int i = 0; i < pages.length; i++) {
            final int id = pages[i][0];
            if (i > 0) {
                JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.RIGHT));
            }
            // The selection may move later than the key, so the test waits for the id, or FIRE
            // would open the previous item.
            JobHarness.waitUntil(new JobHarness.Condition() {
                public boolean holds() {
                    return bar.getSelectedId() == id;
                }
            });
            JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.FIRE));
            JobHarness.waitPage(pages[i][1]);
            JobHarness.command(1100);
            // The page must be closed and the bar back before the next RIGHT, or the key would go
            // to the page.
            JobHarness.waitUntil(new JobHarness.Condition() {
                public boolean holds() {
                    return MainCanvas.currentScreen == null;
                }
            });
        }
        // the menu's "Open" opens the selected one too
        JobHarness.command(1001);
        JobHarness.waitPage(18);
        JobHarness.command(1100);
        // The keys go back to the map for the next test.
        JobHarness.command(3000);
    }

    @Test
    public void c_placesAndPoisShownOnTheMapOpenFromTheirMarkers() throws Exception {
        // The id is read from the server's store, so the link matches whatever id the place was
        // given.
        String cafe = "placeid=" + get(place("Corner Cafe"), "id") + "#";
        JobHarness.mainBar(0);
        JobHarness.waitPage(10);
        waitShownOnPage(cafe);
        JobHarness.action(5007, cafe);
        JobHarness.waitPage(12);
        waitShownOnPage("Corner Cafe");
        waitIdle(); // the rest of its details
        JobHarness.action(5013, null); // "Show on map"
        // The map is centred on the place's own coordinates.
        assertEquals("52.529,13.401", at(App.map().getCenter()));
        JobHarness.command(1100); // the map's Back returns to the place
        JobHarness.waitPage(12);
        JobHarness.action(5013, null);
        // The second "Show on map" leaves the place's pin at the centre, where openMarker expects
        // it.
        openMarker(12, cafe);

        JobHarness.mainBar(7);
        JobHarness.waitPage(17);
        waitShownOnPage("searchcategory=LANDMARK#");
        JobHarness.action(5087, "searchcategory=LANDMARK#");
        JobHarness.waitPage(29);
        waitShownOnPage("poiid=9005#");
        JobHarness.action(5088, "poiid=9005#"); // TV Tower
        JobHarness.waitPage(30);
        waitShownOnPage("TV Tower");
        waitIdle();
        JobHarness.action(5067, null);
        assertEquals("52.5208,13.4094", at(App.map().getCenter()));
        openMarker(30, "poiid=9005#");
    }

    @Test
    public void d_myFriendsMyPlacesDisplayScopeAndPause() throws Exception {
        JobHarness.command(1010); // "My friends on map": the people around
        waitOnMap("Bob|");
        waitOnMap("Carol|");
        JobHarness.command(1017); // "My places on map"
        waitOnMap("Corner Cafe|");
        waitOnMap("Park Loop|");
        waitIdle();
        JobHarness.command(3000); // the map takes the keys, not the main bar
        JobHarness.key(Canvas.KEY_NUM6);
        // The map is panned off the own position, so the next check shows that "Map display"
        // recentres.
        assertTrue(at(App.map().getCenter()).indexOf("52.5201,13.4049") < 0);
        JobHarness.command(1018); // "Map display": back to me, and the display scope
        JobHarness.waitPage(50);
        assertEquals("52.5201,13.4049", at(App.map().getCenter()));
        assertEquals(1, JobHarness.field("displayscope").getSelectedIndex()); // everyone
        JobHarness.field("displayscope").setSelectedIndex(0); // friends only
        // Saved with friends only, so the second person is no longer listed when the map asks
        // again.
        JobHarness.command(1028);
        JobHarness.command(1010);
        waitOnMap("Bob|");
        assertTrue(onMap().indexOf("Carol") < 0);

        JobHarness.command(1008); // "Pause map": no tiles are fetched
        waitIdle();
        int zoom = App.map().getZoom();
        // Zooming still works while paused; only the tile fetch stops.
        JobHarness.key(Canvas.KEY_NUM3);
        assertEquals(zoom + 1, App.map().getZoom());
        // A fetch gets a second to happen if it were going to, so an empty centre tile shows none
        // was made.
        Thread.sleep(1000);
        assertNull(centreTile().bytes);
        JobHarness.command(1009); // "Resume map"
        waitTile();
    }

    @Test
    public void e_checkInFromGpsAtTheCentreByNameAtAPlaceAndAtAPersonsSpot() throws Exception {
        // the GPS stand-in moves: the next map shortcut reports the new fix
        LocationProvider.setPosition("52.5076,13.3904");
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return App.lastFix.getLatitude() == 52.5076;
            }
        });
        JobHarness.command(1010);
        waitLocation("52.5076,13.3904");
        // read back into my profile, which the map recentres on
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return (App.getLatitude() + "," + App.getLongitude()).equals("52.5076,13.3904");
            }
        });

        waitIdle();
        // Two pans move the centre off the fix, so the check-in is seen to use the map centre, not
        // the GPS.
        JobHarness.key(Canvas.KEY_NUM6);
        JobHarness.key(Canvas.KEY_NUM6);
        String centre = at(App.map().getCenter());
        assertTrue(!centre.equals("52.5076,13.3904"));
        JobHarness.command(1056); // "Check in here"
        waitLocation(centre);
        JobHarness.waitAlert("|:location_setsuc");
        assertEquals("1", TextUtils.findParam(JobHarness.canvas().settingsString, "0")); // GPS off now

        JobHarness.command(1002); // "Set my location": by name
        JobHarness.waitPage(51);
        // An empty place name is refused with an alert.
        JobHarness.action(5065, null);
        assertEquals(TextUtils.translate("|:place_palcenamenull"), JobHarness.alert());
        // the Search button pressed with the keys: each answer re-arms it for the next name
        JobHarness.fill(JobHarness.field("searchplace"), "nowhere");
        pressSearch();
        JobHarness.waitAlert("|:common_placesnull");
        JobHarness.fill(JobHarness.field("searchplace"), "museum");
        pressSearch();
        waitShownOnPage("Pergamon Museum");
        waitShownOnPage("Museum Island, Bodestrasse 1, Berlin");
        // The result row is picked by the latitude in its link.
        JobHarness.action(5066, "#la=52.5169#");
        waitLocation("52.5169,13.4019");

        String cafe = "placeid=" + get(place("Corner Cafe"), "id") + "#";
        JobHarness.mainBar(0);
        JobHarness.waitPage(10);
        waitShownOnPage(cafe);
        JobHarness.action(5007, cafe);
        JobHarness.waitPage(12);
        JobHarness.action(-1, "type=getplacemore");
        waitShownOnPage(TextUtils.translate("|:place_locatmh"));
        JobHarness.action(5055, null); // "I am here"
        waitLocation("52.529,13.401");

        // Bob's page tells how far he is; checking in at his spot, he is then 0 km away
        JobHarness.mainBar(5);
        JobHarness.waitPage(11);
        waitShownOnPage("peopleid=2#");
        JobHarness.action(5008, "peopleid=2#");
        JobHarness.waitPage(13);
        // The distance is measured from the place checked in at just before.
        waitShownOnPage("2 km away");
        JobHarness.action(-1, "type=getpeoplemore");
        waitShownOnPage(TextUtils.translate("|:place_locatmh"));
        JobHarness.action(5056, null);
        // Checking in at a person's spot copies that person's coordinates.
        waitLocation("52.5163,13.3777");
        JobHarness.command(1100);
        JobHarness.waitPage(11);
        // The page is reopened so the distance is worked out again from the new position.
        JobHarness.action(5008, "peopleid=2#");
        JobHarness.waitPage(13);
        waitShownOnPage("0 km away");
        JobHarness.command(1100);
        // Back from the person's page, then from the people list.
        JobHarness.command(1100);
    }

    @Test
    public void f_gpsScopeAndNetworkSettingsAreKept() throws Exception {
        JobHarness.command(1023); // settings menu "GPS"
        JobHarness.waitPage(33);
        assertEquals(1, JobHarness.field("gpsset").getSelectedIndex()); // off since the check-ins
        JobHarness.field("gpsset").setSelectedIndex(0);
        JobHarness.command(3012);
        // Index 0 turns the GPS on, and a fix is present at once.
        assertTrue(JobHarness.canvas().gpsEnabled);
        assertNotNull(App.lastFix);

        // the WAP gateway route: every call names http://10.0.0.172/ first, which the run's
        // proxy (the replacement) answers
        JobHarness.command(1050);
        JobHarness.waitPage(77);
        JobHarness.field("netset").setSelectedIndex(0);
        JobHarness.command(1051);
        assertTrue(MainCanvas.networkOnly);
        // The gateway calls are counted before the request, so the rise comes only from it.
        int gateway = JobHarness.server.getGatewayCalls();
        JobHarness.command(1017);
        waitOnMap("Park Loop|"); // friends' places only: the scope is kept
        assertTrue(JobHarness.server.getGatewayCalls() > gateway);
        waitIdle();
        // The count is taken again once idle, so only the tile fetch is counted.
        gateway = JobHarness.server.getGatewayCalls();
        JobHarness.command(3000);
        JobHarness.key(Canvas.KEY_NUM3); // tiles of a zoom not seen yet come by the gateway too
        waitTile();
        assertTrue(JobHarness.server.getGatewayCalls() > gateway);

        JobHarness.restart(); // the saved account logs in again
        JobHarness.waitPage(5);
        // Network-only is kept across the restart.
        assertTrue(App.connection.getCache().isNetworkOnly());
        JobHarness.command(1023);
        JobHarness.waitPage(33);
        // The GPS choice made above is kept too.
        assertEquals(0, JobHarness.field("gpsset").getSelectedIndex());
        JobHarness.command(1100);
        JobHarness.command(1018);
        JobHarness.waitPage(50);
        // The friends-only scope chosen in d_ is kept as well.
        assertEquals(0, JobHarness.field("displayscope").getSelectedIndex());
    }

    /**
     * Three steps up bring the head of the pin at the centre under the crosshair; select opens its
     * page. The map takes keys once no request is pending (no spinner).
     */
    private static void openMarker(int page, String link) throws Exception {
        waitIdle();
        for (int i = 0; i < 3; i++) {
            JobHarness.key(Canvas.KEY_NUM2);
        }
        JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.FIRE));
        JobHarness.waitPage(page);
        waitShownOnPage(link);
        JobHarness.command(1100);
    }

    /** Waits until no request is pending (no spinner): only then do the map and the pages take keys. */
    private static void waitIdle() throws InterruptedException {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return !MainCanvas.isShowSpinner();
            }
        });
    }

    private static String at(GeoLocation l) {
        // This uses Java's double-to-string, so 52.529 reads "52.529". Expected texts must be
        // written the same way, as "52.5290" would never match.
        return l.getLatitude() + "," + l.getLongitude();
    }

    /** Waits for the map tile under the centre, fetched from the replacement and decoded. */
    private static void waitTile() throws InterruptedException {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                MapTile tile = centreTile();
                return tile != null && tile.payload != null && tile.bytes.length > 0;
            }
        });
    }

    private static MapTile centreTile() {
        MapView map = App.map();
        // The centre goes to a tile column and row at the current zoom, and the same TileKey is
        // used to find the stored tile.
        int[] xy = MapTiles.latLonToTile(map.getCenter().getLatitude(), map.getCenter().getLongitude(), map.getZoom());
        return map.renderer.getTile(new TileKey(xy[0], xy[1], map.getZoom()));
    }


    /** The names of the people and places on the map's layer. */
    private static String onMap() {
        StringBuffer names = new StringBuffer();
        EventQueue layer = App.map().getLayer();
        for (int i = 0; i < layer.size(); i++) {
            Object o = layer.getEntry(i).getSource();
            if (o instanceof PlaceInfo) {
                names.append(((PlaceInfo) o).getUser().getDisplayName());
            } else if (o instanceof ResponseHolder) {
                names.append(((ResponseHolder) o).getAccount().getUserName());
            }
            // Every entry ends in '|', so "Park Loop|" does not match a longer name that only
            // starts with it.
            names.append('|');
        }
        return names.toString();
    }

    private static void waitOnMap(final String names) throws InterruptedException {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return onMap().indexOf(names) >= 0;
            }
        });
    }

    /** Waits until the replacement holds this position for Alice. */
    private static void waitLocation(final String latLon) throws InterruptedException {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                try {
                    // Users are keyed by Long. Id 1 is the one whose page opens from the own pin.
                    Object alice = ((Map) get(JobHarness.server.getStore(), "users")).get(new Long(1));
                    return latLon.equals(get(alice, "lat") + "," + get(alice, "lon"));
                } catch (Exception e) {
                    // holds() cannot throw checked exceptions, so reflection errors are rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static Object place(String name) throws Exception {
        for (Iterator it = ((Map) get(JobHarness.server.getStore(), "places")).values().iterator(); it.hasNext();) {
            Object place = it.next();
            if (name.equals(get(place, "name"))) {
                return place;
            }
        }
        // null is returned when no place has this name.
        return null;
    }

    /** Down to page 51's Search button, then fire. */
    private static void pressSearch() throws Exception {
        Widget search = JobHarness.findWidget(5065, null);
        // DOWN is pressed until the Search widget's dirty flag is set, five presses at most, so
        // FIRE then goes to it.
        for (int i = 0; i < 5 && !search.dirty; i++) {
            JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.DOWN));
        }
        JobHarness.key(JobHarness.canvas().getKeyCode(Canvas.FIRE));
    }
}
