/*
 * Downloads bytes over HTTP on a worker thread and passes them, or an error, to a ResultListener.
 * run calls downloadBytes and turns a null or thrown result into an error. It may then restart
 * itself on a new thread, and it reports through the listener. The static flag
 * MainCanvas.networkOnly is shared: the constructor clears it, a retry sets it, and downloadBytes
 * picks its route through MainCanvas.isNetworkOnly().
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class CaptchaFetcher extends AbstractRpcTask {
    private RequestDispatcher request;
    /**
     * Count of restarts so far; it lives on this object because each retry runs this same instance
     * on a new thread.
     */
    private int retries;

    public CaptchaFetcher(RequestDispatcher task, int action,
            ResultListener listener) {
        super(action, listener);
        request = task;
        retries = 0;
        MainCanvas.networkOnly = false;
    }

    public final void run() {
        Object result = null;
        try {
            byte[] data = downloadBytes();
            // A null array means downloadBytes got a non-200 status, a connection, security or I/O
            // error, or no stream to read.
            if (data == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                result = data;
            }
        } 
        catch(Throwable e){
            result=e;
        }
        // Any non-array result counts as a failure, whether it is the ServiceException above or a
        // caught Throwable. While isChinaServer is true, up to four restarts run, so five
        // downloads at most. A restart returns at once and leaves reporting to the new thread;
        // after the last attempt the specific error is replaced by a generic one.
        if (!(result instanceof byte[])) {
            if (MainCanvas.isChinaServer() && retries < 4) {
                MainCanvas.networkOnly = true;
                retries++;
                new Thread(this).start();
                return;
            } else {
                result=new ServiceException("NETWORK_FAILURE");
            }
        }
        // The listener is called only when removeRequest returns true for this task's kind.
        if (request.removeRequest(super.getKind())) {
            getListener().onResult(result);
        }
    }

    /**
     * Returns the response body, or null on a non-200 status or on a caught connection, security
     * or I/O error; any other exception propagates to run.
     */
    private byte[] downloadBytes() {
        byte[] result = null;
        HttpConnection connection = null;
        InputStream input = null;
        try {
            // The network-only route prefixes UrlConfig.testServerUrl to the target and names the
            // real host in the X-Online-Host header.
            if (MainCanvas.isNetworkOnly()) {
                connection = (HttpConnection) Connector
                        .open(UrlConfig.testServerUrl+"http://captcha.example/genauthcode.php");
                connection.setRequestProperty("X-Online-Host",ResultHandler5.extractHost("http://captcha.example/genauthcode.php"));
            } else
                connection = (HttpConnection) Connector
                        .open("http://captcha.example/genauthcode.php");
            connection.setRequestMethod(HttpConnection.GET);
            connection.setRequestProperty("User-Agent",
                    UrlConfig.userAgent);
            connection.setRequestProperty("Content-Type", "image/*");
            connection.setRequestProperty("Accept-Language",
                 UrlConfig.clientVersion);
            int code = connection.getResponseCode();
            switch (code) {
                case HttpConnection.HTTP_OK:
                    // getLength gives -1 when the server sends no length, so that case and a zero
                    // length both take the streaming branch.
                    int length = (int) ((ContentConnection) connection).getLength();
                    if (length > 0) {
                        byte[] data = new byte[length];
                        DataInputStream data_input = ((InputConnection) connection)
                                .openDataInputStream();
                        data_input.readFully(data);
                        data_input.close();
                        result = data;
                    } else {
                        // Reads one byte at a time, grows the buffer by 1024 when it is full, and
                        // trims at the end. For a 2500-byte body the buffer goes 1024, 2048, 3072,
                        // and 2500 bytes are copied out. An empty body gives a zero-length array,
                        // which run treats as success.
                        input = ((InputConnection) connection)
                                .openInputStream();
                        if (input != null) {
                            int i = 0;
                            byte[] data = new byte[1024];
                            while (true) {
                                int c = input.read();
                                if (c == -1) {
                                    break;
                                } else {
                                    if (i == data.length) {
                                        byte[] data2 = data;
                                        data = new byte[1024 + data.length];
                                        System.arraycopy(data2, 0, data, 0,
                                                data2.length);
                                    }
                                    data[i++] = (byte) c;
                                }
                            }
                            byte[] result2 = new byte[i];
                            System.arraycopy(data, 0, result2, 0, i);
                            result = result2;
                        }
                    }
                    break;
                default:
                    result = null;
            }
        } catch (ConnectionNotFoundException exception) {
            result = null;
        } catch (SecurityException exception) {
            result = null;
        } catch (IOException exception) {
            result = null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    ((Connection) connection).close();
                }
            } catch (IOException exception) {
            }
        }
        return result;
    }
}
