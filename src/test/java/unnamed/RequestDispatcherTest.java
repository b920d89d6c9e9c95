/*
 * Runs an in-process HTTP server on a free loopback port that answers GET with the fixed image
 * bytes and answers every other request with an XML reply chosen by the user id found in its body,
 * recording each such body in a shared queue. Each test calls the dispatcher with a listener that
 * offers the result into a one-slot queue and waits up to ten seconds for it. The server and the
 * service URL and proxy properties pointing at it are set up once before all tests and torn down
 * after them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Sends requests through RequestDispatcher (its worker, the RequestQueue pool, a task and
 * XmlRpcClient) to a local endpoint and checks what reaches the listener.
 */
public class RequestDispatcherTest {

    private static HttpServer server;
    /**
     * Shared by the handler thread and the tests; offer returns false instead of blocking once
     * four bodies are waiting, and send takes one body per call.
     */
    private static final BlockingQueue bodies = new ArrayBlockingQueue(4);
    /** An image's first bytes: CR LF, a lone LF and two CRs in a row among them. */
    private static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 7, '\r', '\r', 9 };

    @BeforeClass
    public static void startServer() throws Exception {
        // starts the dispatcher's worker first, so it is parked before the first request
        AppContext.getInstance();
        // Port 0 lets the system choose a free port, read back later through getAddress; backlog 0
        // selects the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                if (exchange.getRequestMethod().equals("GET")) {
                    // images (and the captcha) are sent without a Content-Length
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(IMAGE);
                    exchange.close();
                    return;
                }
                InputStream in = exchange.getRequestBody();
                StringBuffer body = new StringBuffer();
                // Reads one byte at a time and casts it straight to a char, which is exact for the
                // ASCII XML the client posts.
                for (int c; (c = in.read()) != -1; ) {
                    body.append((char) c);
                }
                // Queued before the reply is written, so the body is already waiting by the time
                // the listener sees the result.
                bodies.offer(body.toString());
                // user 7 has one comment; any other user is refused
                String reply = body.indexOf("<long>7</long>") >= 0
                        ? "<response status='SUCCESS'><result><field name='STATUS'>SUCCESS</field>"
                        + "<field name='COUNT'><int>1</int></field><field name='COMMENTS'><list type='Comment'>"
                        + "<struct type='Comment'><field name='COMMENT'><string>Nice place</string></field>"
                        + "<field name='USER_SUMMARY'><struct type='UserSummary'><field name='USER_ID'><long>2</long></field>"
                        + "<field name='DISPLAY_NAME'><string>Bob</string></field></struct></field></struct>"
                        + "</list></field></result></response>"
                        : "<response status='ACCESS_DENIED'><result><field name='STATUS'>ACCESS_DENIED</field></result></response>";
                // Unlike the image branch, the reply carries an exact Content-Length taken from
                // its UTF-8 byte count.
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // The context registered at "/" matches this path as well, so every service call reaches
        // the same handler.
        UrlConfig.serviceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/xmlservice.cgi";
        // the captcha's fixed host is reached through this server as the proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static Object send(long userId) throws Exception {
        final BlockingQueue results = new ArrayBlockingQueue(1);
        AppContext.getInstance().getDispatcher().listComments(userId, 10, 0, new ResultListener() {
            public void onResult(Object result) {
                results.offer(result);
            }
        });
        // Returns null after ten seconds with no result, which then fails the type checks in the
        // callers.
        Object result = results.poll(10, TimeUnit.SECONDS);
        String body = (String) bodies.poll(1, TimeUnit.SECONDS);
        // Passing the body as the message shows the whole request when either marker is missing.
        assertTrue(body, body.indexOf("method='getComments'") > 0 && body.indexOf("<long>" + userId + "</long>") > 0);
        return result;
    }

    @Test
    public void dataReplyReachesListenerParsed() throws Exception {
        Object result = send(7);
        assertTrue(String.valueOf(result), result instanceof Vector);
        Vector comments = (Vector) result;
        assertEquals(1, comments.size());
        UserEntry entry = (UserEntry) comments.elementAt(0);
        assertEquals("Nice place", entry.getName());
        assertEquals(2L, entry.getUser().getUserId());
        assertEquals("Bob", entry.getUser().getDisplayName());
    }

    @Test
    public void imagesWithoutLengthKeepEveryByte() throws Exception {
        final BlockingQueue results = new ArrayBlockingQueue(1);
        ResultListener listener = new ResultListener() {
            public void onResult(Object result) {
                results.offer(result);
            }
        };
        AppContext.getInstance().getDispatcher().download(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png", listener);
        // The same one-slot queue is reused; the first result has been taken, so the captcha
        // result fits.
        assertArrayEquals(IMAGE, (byte[]) results.poll(10, TimeUnit.SECONDS));
        AppContext.getInstance().getDispatcher().fetchCaptcha(listener);
        assertArrayEquals(IMAGE, (byte[]) results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void refusedReplyReachesListenerAsServiceException() throws Exception {
        Object result = send(8);
        assertTrue(String.valueOf(result), result instanceof ServiceException);
        // The raw message carries the reply's STATUS field unchanged.
        assertEquals("ACCESS_DENIED", ((ServiceException) result).getRawMessage());
    }
}
