/*
 * Sends a client-registration HTTP GET that carries the given string as the display name, parses
 * the XML reply, and hands the listener either a StringTriple built from that reply or a failure.
 * run() calls fetchXml and copies the err, mobileno and pwd child texts into the triple's key,
 * value and label. It treats a null reply or any thrown Throwable as a failure. On failure, when
 * MainCanvas.isChinaServer() holds, it sets the shared static MainCanvas.networkOnly flag and runs
 * itself again on a new thread. fetchXml checks MainCanvas.isNetworkOnly() to choose between a
 * direct connection and one opened through UrlConfig.testServerUrl.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class LoginTask extends AbstractRpcTask {
    private String url;

    private RequestDispatcher callback;

    /**
     * Counts restarts; it lives on the instance because each retry runs this same object again.
     */
    private int retryCount;

    public LoginTask(String url, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.url = url;
        this.callback = callback;
        this.retryCount = 0;
        // Cleared here so that a new login does not start with the flag an earlier task's retries
        // left set.
        MainCanvas.networkOnly = false;
    }

    /**
     * Registers the client and reports the returned account data, retrying a few times on failure.
     */
    public void run() {
        Object result;
        try {
            XmlResponse response;
            if ((response = fetchXml(url)) == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                XmlNode node = response.getRoot();
                StringTriple triple = new StringTriple();
                int n = node.childCount();
                for (int m = 0; m < n; m++) {
                    String key = node.child(m).name();
                    if (key.equals("err")) {
                        triple.setKey(node.child(m).text(0));
                    } else if (key.equals("newuser")) {
                        node.child(m).text(0);
                    } else if (key.equals("mobileno")) {
                        triple.setValue(node.child(m).text(0));
                    } else if (key.equals("pwd")) {
                        triple.setLabel(node.child(m).text(0));
                    }
                }
                result = triple;
            }
        } catch (Throwable t) {
            result = t;
        }
        // A reply that carries an err element still yields a StringTriple, so only transport,
        // parse or thrown failures take this retry path.
        if (!(result instanceof StringTriple)) {
            // retryCount goes 0, 1, 2, 3, 4 over the first five failures, which allows at most
            // four restarts; the fifth failing attempt reports NETWORK_FAILURE. A run that retries
            // returns without notifying the listener, and when isChinaServer() is false the first
            // failure is reported at once.
            if (MainCanvas.isChinaServer() && retryCount < 4) {
                MainCanvas.networkOnly = true;
                retryCount++;
                new Thread(this).start();
                return;
            } else result = new ServiceException("NETWORK_FAILURE");
        }
        // The result, whether a triple or an error, is dropped when the dispatcher no longer
        // reports this task's kind as active.
        if (callback.isActive(super.getKind())) {
            getListener().onResult(result);
        }
    }

    private static XmlResponse fetchXml(String url) {
        HttpConnection conn = null;
        InputStream istr = null;
        XmlResponse r_xml = null;
        try {
            int rc;
            StringBuffer alphaSb = new StringBuffer();
            // The argument is first encoded as a parameter value, then the whole URL string is
            // passed through UrlEncoder.encode.
            String urlString = alphaSb.append("http://wap.sampleco.example/clientreg.php?dispname=").append(UrlEncoder.encodeValue(url)).toString();
            urlString = UrlEncoder.encode(urlString, "UTF-8");
            if (MainCanvas.isNetworkOnly()) {
                // In network-only mode the URL is appended to UrlConfig.testServerUrl, and the
                // X-Online-Host header is set from the original URL.
                conn = (HttpConnection) Connector.open(UrlConfig.testServerUrl + urlString);
                conn.setRequestProperty("X-Online-Host", ResultHandler5.extractHost(urlString));
            } else {
                conn = (HttpConnection) Connector.open(urlString);
            }
            conn.setRequestMethod(HttpConnection.GET);
            conn.setRequestProperty("User-Agent", UrlConfig.userAgent);
            conn.setRequestProperty("Content-Type", "*/*");
            conn.setRequestProperty("Accept-Language", UrlConfig.clientVersion);
            rc = conn.getResponseCode();
            // A status other than 200 or a missing stream returns null, which run() counts as a
            // failure.
            if (rc != HttpConnection.HTTP_OK) return null;
            istr = ((InputConnection) conn).openInputStream();
            if (istr == null) return null;
            XmlParser parser = new XmlParser();
            try {
                parser.setInput(istr, "UTF-8");
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
                r_xml = new XmlResponse();
                r_xml.parse(parser);
            } catch (Exception x) {
                x.printStackTrace();
                r_xml = null;
            }
        } catch (ConnectionNotFoundException x) {
            r_xml = null;
        } catch (SecurityException x) {
            r_xml = null;
        } catch (IOException x) {
            r_xml = null;
        } finally {
            try {
                if (istr != null) istr.close();
                if (conn != null) conn.close();
            } catch (IOException e) {
            }
        }
        return r_xml;
    }
}
