package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Raw-HTTP checks of the backend replacement's reply forms. */
public class BackendServerTest {
    private static final String REQ = "<?xml version='1.0' ?><request service='com:zalrano:service:";
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String post(String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/xmlservice.cgi").openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("X-Zalrano-Authorization", "GSAPI ,token=\"" + token + "\"");
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) { for (int n; (n = in.read()) >= 0; ) b.write(n); }
        return b.toString("UTF-8");
    }

    private String login(String user, String password) throws Exception {
        return post(REQ + "security:SecurityService' method='login' version='1.1.0'><param name='username'><string>" + user
                + "</string></param><param name='password'><string>" + password + "</string></param></request>", null);
    }

    @Test
    public void loginGivesTokenAndUser() throws Exception {
        String r = login("alice@example.com", "alice123");
        assertTrue(r, r.contains("<result><field name='STATUS'>SUCCESS</field><field name='TOKEN'><string>"));
        assertTrue(r, r.contains("<field name='USER_ID'><long>1</long></field>"));
    }

    @Test
    public void wrongPasswordIsAccessDeniedInDataForm() throws Exception {
        assertTrue(login("alice", "wrong").endsWith("<response status='ACCESS_DENIED'><result><field name='STATUS'>ACCESS_DENIED</field></result></response>"));
    }

    @Test
    public void setterAnswersVoidSuccessForTheTokenOwnerOnly() throws Exception {
        Matcher m = Pattern.compile("TOKEN'><string>(\\w+)<").matcher(login("bob", "bob123"));
        assertTrue(m.find());
        String set = REQ + "user:UserService' method='setStatus' version='1.1.0'><param name='userid'><long>2</long></param>"
                + "<param name='status'><string>Running &amp; happy</string></param></request>";
        assertTrue(post(set, m.group(1)).endsWith("<response status='SUCCESS'>SUCCESS</response>"));
        assertTrue(post(set, null).endsWith("<response status='INVALID_SESSION_ID'>INVALID_SESSION_ID</response>"));
        String user = post(REQ + "user:UserService' method='getUser' version='1.1.0'><param name='userid'><long>2</long></param></request>", null);
        assertTrue(user, user.contains("<field name='STATUS'><string><![CDATA[Running &amp; happy]]></string></field>"));
    }
}
