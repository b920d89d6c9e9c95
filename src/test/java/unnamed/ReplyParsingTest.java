package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Tasks parse replies built as protocol.md §1.4/§1.6 describes (served by a loopback server) into
 * the beans the pages read.
 */
public class ReplyParsingTest {

    private static HttpServer server;
    /**
     * Set by run before each task and read on the server's thread when the request arrives.
     */
    private static String reply;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The request is read to its end before the reply is sent. Its content is never
                // looked at here.
                InputStream in = ex.getRequestBody();
                while (in.read() != -1) {
                }
                // The length sent is the UTF-8 byte count, not the character count, so non-ASCII
                // replies still match the header.
                byte[] body = reply.getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The tasks build their request URL from this, so it must be set before any test runs a
        // task.
        UrlConfig.serviceUrl = "http://localhost:" + server.getAddress().getPort() + "/xmlservice.cgi";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Wraps the data in field R of a SUCCESS reply and runs the task on this thread. It returns
     * whatever the listener stored last.
     */
    private static Object run(String data, Runnable task) {
        reply = "<?xml version='1.0' encoding='UTF-8'?><response status='SUCCESS'><result>"
                + "<field name='STATUS'>SUCCESS</field><field name='R'>" + data + "</field></result></response>";
        task.run();
        return RESULT[0];
    }

    private static final Object[] RESULT = new Object[1];
    private static final ResultListener LISTENER = new ResultListener() {
        public void onResult(Object result) {
            RESULT[0] = result;
        }
    };

    private static String summary(long id, String name) {
        return "<struct type='com:zalrano:service:library:UserSummary'><field name='USER_ID'><long>" + id
                + "</long></field><field name='DISPLAY_NAME'><string>" + name + "</string></field>"
                + "<field name='THUMBNAIL_URL'><string>http://img/" + id + "</string></field>"
                + "<field name='CURRENT_LOCATION'><struct type='t'><field name='DATETIME'><long>1200000000</long></field>"
                + "<field name='LOCATION'><struct type='l'><field name='LATITUDE'><double>31.5</double></field>"
                + "<field name='LONGITUDE'><double>121.25</double></field><field name='FROM_ZALRANO'><boolean>TRUE</boolean></field>"
                + "</struct></field></struct></field></struct>";
    }

    @Test
    public void getUserFillsTheProfileFields() {
        // GENDER and RELATIONSHIP arrive as bare text, while the other profile fields are wrapped
        // in string elements.
        Object r = run("<struct type='com:zalrano:service:user:UserInfo'>"
                + "<field name='USER_SUMMARY'>" + summary(7, "Ann") + "</field>"
                + "<field name='GENDER'>FEMALE</field><field name='BIRTHDAY'><string>1990-05-01</string></field>"
                + "<field name='RELATIONSHIP'>SINGLE</field><field name='ABOUT_ME'><string>hello</string></field>"
                + "<field name='URL'><string>http://ann</string></field><field name='MOVIES'><string>m</string></field>"
                + "<field name='BOOKS'><string>b</string></field><field name='HOBBIES'><string>h</string></field>"
                + "<field name='MUSIC'><string>jazz</string></field></struct>",
                new GetUserTask(7, new RequestDispatcher(null), 1, LISTENER));
        PlaceInfo profile = (PlaceInfo) r;
        assertEquals(7, profile.getUser().getId());
        assertEquals("Ann", profile.getName());
        // DATETIME 1200000000 comes back unchanged from getTime, so the value is taken as-is with
        // no unit scaling.
        assertEquals(1200000000L, profile.getUser().getLastSeen().getTime());
        GeoLocation at = profile.getUser().getLocation().getTracker();
        // A delta of 0 is exact. 31.5 and 121.25 are exactly representable as doubles.
        assertEquals(31.5, at.getLatitude(), 0);
        assertEquals(121.25, at.getLongitude(), 0);
        assertTrue(at.isFromZalrano());
        assertEquals("FEMALE", profile.getGender());
        assertEquals("1990-05-01", profile.getBirthday());
        assertEquals("SINGLE", profile.getRelationship());
        // The reply's names differ from the getters: ABOUT_ME feeds getAbout, URL feeds getLink
        // and HOBBIES feeds getInterests.
        assertEquals("hello", profile.getAbout());
        assertEquals("http://ann", profile.getLink());
        assertEquals("m", profile.getMovies());
        assertEquals("b", profile.getBooks());
        assertEquals("h", profile.getInterests());
        assertEquals("jazz", profile.getMusic());
    }

    @Test
    public void placeCarriesCreatorTagsAndImages() {
        Object r = run("<struct type='com:zalrano:service:place:Place'>"
                + "<field name='PLACE_SUMMARY'><struct type='s'><field name='ID'><long>42</long></field>"
                + "<field name='NAME'><string>Pier</string></field></struct></field>"
                + "<field name='CREATOR_SUMMARY'>" + summary(3, "Carol") + "</field>"
                + "<field name='DESCRIPTION'><string>old pier</string></field><field name='ADDRESS'><string>Bund 1</string></field>"
                + "<field name='PHONE'><struct type='p'><field name='COUNTRY_CODE'>CN</field>"
                + "<field name='PHONE_NUMBER'><long>2155501</long></field></struct></field>"
                + "<field name='TAGS'><list type='t'><string>sea</string><string>view</string></list></field>"
                + "<field name='IMAGE'><list type='i'><struct type='m'><field name='ID'><long>9</long></field>"
                + "<field name='URL'><string>http://img/9.jpg</string></field></struct></list></field></struct>",
                new PlaceFetchTask(42, new RequestDispatcher(null), 2, LISTENER));
        // PLACE_SUMMARY feeds both getSummary and getAccount, and CREATOR_SUMMARY feeds both
        // getOwner and getProfile.
        ResponseHolder place = (ResponseHolder) r;
        assertEquals(42, place.getSummary().getId());
        assertEquals("Pier", place.getAccount().getName());
        assertEquals(3, place.getOwner().getId());
        assertEquals("Carol", place.getProfile().getName());
        assertEquals("old pier", place.getLabel());
        assertEquals("Bund 1", place.getAddress());
        assertEquals("CN", place.getPhone().getCountry());
        // PHONE_NUMBER is a long, and the country code is bare text.
        assertEquals(2155501L, place.getPhone().getNumber());
        // The tags keep the order of the reply's list.
        assertEquals("[sea, view]", place.getTags().toString());
        Photo photo = (Photo) place.getPhotos().elementAt(0);
        assertEquals(9, photo.getId());
        assertEquals("http://img/9.jpg", photo.getImageUrl());
    }
}
