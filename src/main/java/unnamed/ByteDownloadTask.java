/*
 * Fetches a URL with an HTTP GET and hands the body as a byte array, or a failure, to a result
 * listener. run calls download. When download sees a 301 or 302 with a Location header, it stores
 * the new URL and sets the redirected flag, and run then restarts this task on a new thread to
 * fetch it. Any other null body becomes a ServiceException. The outcome is delivered only if the
 * dispatcher's removeRequest call for this task's kind returns true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads a file over HTTP as bytes.
 */
public final class ByteDownloadTask extends AbstractRpcTask
{
    /**
     * Replaced by the Location target on a redirect, so the restarted run fetches the new address.
     */
    private String url;
    private RequestDispatcher scheduler;
    /**
     * Set by download on a redirect and cleared by run before restarting, so each fetch starts
     * with it false.
     */
    private boolean redirected;
    private int retries;

    /**
     * Constructs an instance of the task.
     *
     * @param url      image url
     * @param scheduler dispatcher which created the task
     * @param id task identifier
     * @param listener result handler
     */
    public ByteDownloadTask (String url,
            RequestDispatcher scheduler,
            int id,
            ResultListener listener)
    {
        super (id, listener);
        this.url = url;
        this.scheduler = scheduler;

        redirected = false;
        retries = 0;
    }

    public final void run ()
    {
        Object result    = null;
        try
        {
            byte[] response = download (url);

            if (response == null)
            {
                if (redirected)
                {
                    // retry with the redirected url
                    redirected = false;
                    (new Thread (this)).start ();
                    // Returning here skips delivery, so the listener sees only the outcome of the
                    // redirected fetch.
                    return;
                }
                else
                {
                    // Covers statuses other than 200, 301 and 302, a redirect without Location, a
                    // 200 with no stream, and connection, security or IO errors caught in
                    // download.
                    result = new ServiceException ("remote xml rpc communication error");
                }
            }
            else
            {
                result = response;
            }
        }
        catch (Throwable e)
        {
            // Anything that escapes download's own handlers, such as a runtime exception, is
            // passed to the listener as the result.
            result = e;
        }

        // If removeRequest returns false, the result is dropped and the listener is not called.
        if (scheduler.removeRequest (super.getKind ()))
        {
            getListener ().onResult (result);
        }
    }

    private byte[] download (String url_)
    {
        byte[] result   = null;
        InputStream in    = null;
        HttpConnection con  = null;
        try
        {
            if (MainCanvas.isNetworkOnly ())
            {
                // In network-only mode the full target URL is appended to the test server prefix,
                // and X-Online-Host carries the target's host.
                con = (HttpConnection) Connector.open (UrlConfig.testServerUrl + url_);
                con.setRequestProperty ("X-Online-Host", ResultHandler5.extractHost (url_));
            }
            else
            {
                con = (HttpConnection) Connector.open (url_);
            }
            con.setRequestMethod (HttpConnection.GET);

            int status = con.getResponseCode ();

            switch (status)
            {
            case HttpConnection.HTTP_MOVED_TEMP:
            case HttpConnection.HTTP_MOVED_PERM:
            //handle new url
            {
                String newUrl = con.getHeaderField ("Location");
                // Without a Location header the flag stays false, so run reports an error.
                if (newUrl != null) /* HTTP_MOVED_TEMP or HTTP_MOVED_PERM*/
                {
                    redirected = true;
                    url = newUrl;
                }
            }
            break;

            case HttpConnection.HTTP_OK:
            {
                // get the content's length.
                int len = (int) con.getLength ();
                // getLength gives -1 when the length is unknown; that case uses the byte-by-byte
                // branch below.
                if (len > 0) /* if valid */
                {
                    // read the output results, growing the buffer as data arrives.
                    DataInputStream dis = con.openDataInputStream ();
                    // The buffer starts at min(len, 1024) and doubles with a cap of len, so it
                    // ends exactly len long. For len 3000 it grows 1024, 2048, 3000. A premature
                    // end of stream throws EOFException, which the IOException handler turns into
                    // null.
                    byte[] buffer = new byte[Math.min (len, 1024)];
                    int count = 0;
                    while (count < len)
                    {
                        if (count == buffer.length)
                        {
                            byte[] temp = new byte[Math.min (len, buffer.length * 2)];
                            System.arraycopy (buffer, 0, temp, 0, count);
                            buffer = temp;
                        }
                        int n = dis.read (buffer, count, buffer.length - count);
                        if (n == -1)
                        {
                            dis.close ();
                            throw new java.io.EOFException ();
                        }
                        count += n;
                    }
                    result = buffer;
                    dis.close ();
                }
                else /* if invalid */
                {
                    in = con.openInputStream ();
                    if (in != null)
                    {
                        int c;
                        int count = 0;
                        // With an unknown length the buffer grows by 1024 each time it fills, and
                        // is then trimmed to count. For 2500 bytes, capacity reaches 3072 and the
                        // result holds 2500.
                        byte[] buffer = new byte[1024];
                        while ((c = in.read ()) != -1)
                        {
                            if (count == buffer.length)
                            {
                                byte[] temp = new byte[buffer.length + 1024];
                                System.arraycopy (buffer, 0, temp, 0, buffer.length);
                                buffer = temp;
                            }
                            buffer[count++] = (byte) c;
                        }
                        result = new byte[count];
                        System.arraycopy (buffer, 0, result, 0, count);
                    }
                }
                // Any other status falls out of the switch with result still null.
                break;
            }
            }
        }
        catch (ConnectionNotFoundException e)
        {
            // Returning inside a catch still runs the finally block, so the connection is closed.
            return null;
        }
        catch (SecurityException e)
        {
            return null;
        }
        catch (java.io.IOException e)
        {
            e.printStackTrace ();
            return null;
        }
        finally
        {
            // Close failures are ignored so they cannot replace the result already computed.
            try
            {
                if (in != null)
                {
                    in.close ();
                }
                if (con != null)
                {
                    con.close ();
                }
            }
            catch (java.io.IOException e)
            {
            }
        }
        return result;
    }
}
