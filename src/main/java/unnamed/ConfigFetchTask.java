package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This class fetches the client configuration.
 */
public final class ConfigFetchTask extends BaseTask
{
    public static final String CONFIG_URL = "http://wap.server.example/admin/getconfigpara.php?pkey=CLIENT";

    private RequestGate     listener;
    private int retryCount;

    /**
     * Constructor.
     *
     * @param l the request gate to report completion to
     * @param requestType this operation's request type
     * @param l1 the object to call onResult on when finished
     */
    public ConfigFetchTask(RequestGate l, int requestType, ResultListener l1) {
        super(requestType, l1);

        listener = l;
        retryCount = 0;
        // Each new fetch starts on the normal route; only a retry in run switches networkOnly on.
        App.networkOnly = false;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // The result object that represents the config value, or
        // exception.
        Object result = null;

        try {
            // Make the config request
            XmlRpcResponse xmlrpcresp = fetchConfig();
            if (xmlrpcresp == null) {
                result = new ErrorResult("remote xml rpc communication error");
            }
            else {
                XmlNode root = xmlrpcresp.getMainNode();

                String returnValue = root.getName(0);
                // Success is a name of "1" at index 0 of the main node, and the value at the same
                // index is the result.
                if (returnValue.equals("1")) {
                    result = root.getValue(0);
                }
                else {
                    result = new ErrorResult(returnValue);
                }
            }
        }
        catch (Throwable x) {
            result = x;
        }

        // Anything other than a String counts as a failure, including a null value in the
        // response.
        if (!(result instanceof String)) {
            // retry a few times over the network-only route
            if (App.isChinaServer() && retryCount < 4) {
                App.networkOnly = true;
                retryCount++;
                new Thread(this).start();
                return;
            }

            // Once retries are used up or not allowed, the original error is replaced by
            // NETWORK_FAILURE.
            result = new ErrorResult("NETWORK_FAILURE");
        }

        // Tell the listener (app) that we're done.
        if (listener.removeRequest(getRequestType())) {
            getListener().onResult(result);
        }
    }

    /**
     * This is the real work for the config file fetch. It comprises the communication
     * with the server to make a config call and the parsing of the response XML.
     * @return The response (or null if there is an error)
     */
    private static XmlRpcResponse fetchConfig() {
        XmlRpcResponse xmlrpcresp;
        HttpConnection hc = null;
        InputStream in = null;

        try {
            // Create the connection
            if (App.isNetworkOnly()) {
                // This route opens the test server URL with the full config URL appended, and
                // names the config host in X-Online-Host.
                hc = (HttpConnection) Connector.open(new StringBuffer().append(UrlConfig.testServerUrl).append(CONFIG_URL).toString());

                hc.setRequestProperty("X-Online-Host", ResultHandler5.extractHost(CONFIG_URL));
            } else {
                hc = (HttpConnection) Connector.open(CONFIG_URL);
            }

            hc.setRequestMethod(HttpConnection.GET);
            hc.setRequestProperty("User-Agent", UrlConfig.userAgent);
            hc.setRequestProperty("Content-Type", "*/*");
            hc.setRequestProperty("Accept-Language", UrlConfig.clientVersion);

            // Check the response code
            int c = hc.getResponseCode();
            // Any status other than 200 yields null, and the finally block still closes the
            // connection.
            if (c != HttpConnection.HTTP_OK) {
                return null;
            }

            // Get the data in and return the response
            in = hc.openInputStream();
            if (in == null) {
                return null;
            }

            XmlParser pullParser = new XmlParser();

            try {
                pullParser.setInput(in, "UTF-8");
                // Namespace processing has to be set before parse starts reading the document.
                pullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);

                xmlrpcresp = new XmlRpcResponse();
                xmlrpcresp.parse(pullParser);
            }
            catch (Exception x) {
                x.printStackTrace();
                return null;
            }

            return (xmlrpcresp);
        }
        catch (ConnectionNotFoundException ce) {
        }
        catch (SecurityException se) {
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The stream is closed before its connection. Close errors are ignored, so a null
            // return is never replaced by an exception.
            try {
                if (in != null) {
                    in.close();
                }
                if (hc != null)
                    hc.close();
            }
            catch (IOException e) {
            }
        }

        // Reached only after a connection, security or I/O exception.
        return null;
    }
}
