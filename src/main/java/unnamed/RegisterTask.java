/*
 * Registers a phone number, display name and auth code with an HTTP GET and reports the outcome,
 * retrying when MainCanvas.isChinaServer() is true. run calls requestRegistration and maps the
 * numeric status in the reply to SUCCESS or a translated failure message. It treats every
 * non-string result as a network failure. The retries field and the shared MainCanvas.networkOnly
 * flag link the attempts: the constructor clears the flag, and each retry sets it before the next
 * request is built.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Sends a registration request with phone number, display name and auth code.
 */
public final class RegisterTask extends AbstractRpcTask
{
    private String phone;
    private String displayName;
    private String authCode;

    private RequestDispatcher scheduler;

    // number of retries made after a failed request
    private int retries;

    public RegisterTask (
            String phone, String dispName, String authCode,
            RequestDispatcher scheduler,
            int kind, ResultListener listener)
    {
        super (kind, listener);
        this.phone = phone;
        this.displayName = dispName;
        this.authCode = authCode;
        this.scheduler = scheduler;
        this.retries = 0;

        // Each new task starts with networkOnly cleared; only a retry switches it on.
        MainCanvas.networkOnly = false;
    }

    public final void run ()
    {
        Object result = null;
        try
        {
            XmlResponse response = requestRegistration (phone, displayName, authCode);

            if (response == null)
            {
                result = new ServiceException ("remote xml rpc communication error");
            }
            else
            {
                XmlNode root = response.getRoot ();
                // The status is the first text of the root's first child. 0 means success and 1 to
                // 3 map to translated messages. Any other value becomes a plain Exception so that
                // it takes the failure path below.
                String status = root.getChild (0).getText (0);
                if (status.equals ("0"))
                {
                    result = "SUCCESS";
                }
                else if (status.equals ("1"))
                {
                    result = TextUtils.translate ("|:phonenum_fail");
                }
                else if (status.equals ("2"))
                {
                    result = TextUtils.translate ("|:vcode_fail");
                }
                else if (status.equals ("3"))
                {
                    result = TextUtils.translate ("|:register_fail");
                }
                else
                {
                    result = new Exception ();
                }
            }
        }
        catch (Throwable e)
        {
            result = e;
        }

        // Only string results, success or a known server refusal, are delivered as they are; a
        // null reply, an unknown status or any thrown error counts as a failure.
        if (!(result instanceof String))
        {
            if (MainCanvas.isChinaServer ())
            {
                // retry, up to 4 times
                if (retries < 4)
                {
                    // The same task object is restarted on a new thread, so retries keeps its
                    // count: it goes from 0 to 4, giving five attempts in all, and the fifth
                    // failure becomes NETWORK_FAILURE. Returning here skips removeRequest and the
                    // listener until a later attempt finishes.
                    MainCanvas.networkOnly = true;
                    retries++;

                    (new Thread (this)).start ();
                    return;
                }
                else
                {
                    // return a composed error, if no more tries are allowed
                    result = new ServiceException ("NETWORK_FAILURE");
                }
            }
            else
            {
                // return a composed error, if no more tries are allowed
                result = new ServiceException ("NETWORK_FAILURE");
            }
        }

        if (scheduler.removeRequest (getKind ()))
        {
            getListener ().onResult (result);
        }
    }

    /**
     * Builds the GET URL with each value URL-encoded, sends it, and parses a 200 reply as UTF-8
     * XML with namespace processing. A non-200 status, a missing stream, a parse error, or a
     * connection, security or I/O error gives null, which run treats as a failure. Other runtime
     * errors reach run's catch.
     */
    private static XmlResponse requestRegistration (String phone, String name, String authcode) {
        HttpConnection httpConnection = null;
        InputStream response = null;
        try {
            String request = "http://wap.registration.example/clientreg2.php?mobileno=" + UrlEncoder.encodeValue(phone)
                    + "&dispname=" + UrlEncoder.encodeValue(name) + "&authcode=" + UrlEncoder.encodeValue(authcode);

            // When MainCanvas.isNetworkOnly() is true, the full request URL is appended to
            // UrlConfig.testServerUrl and its host is sent in the X-Online-Host header.
            if (MainCanvas.isNetworkOnly()) {
                httpConnection = (HttpConnection) Connector.open(UrlConfig.testServerUrl + request);
                httpConnection.setRequestProperty("X-Online-Host", ResultHandler5.extractHost(request));
            } else {
                httpConnection = (HttpConnection) Connector.open(request);
            }

            httpConnection.setRequestMethod(HttpConnection.GET);
            httpConnection.setRequestProperty("User-Agent", UrlConfig.userAgent);
            httpConnection.setRequestProperty("Content-Type", "*/*");
            httpConnection.setRequestProperty("Accept-Language", UrlConfig.clientVersion);

            int status = httpConnection.getResponseCode();

            if (status != HttpConnection.HTTP_OK) {
                return null;
            }

            if ((response = ((InputConnection) httpConnection).openInputStream()) == null) {
                return null;
            }

            XmlParser parser = new XmlParser();
            try {
                parser.setInput(response, "UTF-8");

                parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);

                XmlResponse ret = new XmlResponse();
                ret.parse(parser);

                return ret;
            } catch (Exception error) {
                error.printStackTrace();
            }
            return null;
        } catch (ConnectionNotFoundException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the stream and then the connection on every exit path, the early null returns
            // included, and ignores errors raised while closing.
            try {
                if (response != null) {
                    response.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
            } catch (final IOException ioError) {
            }
        }
    }
}
