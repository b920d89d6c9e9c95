/*
 * Sends one XML-RPC request body by HTTP POST and parses the reply. post encodes the string to
 * UTF-8 by hand, then opens the service URL either directly or behind the test server prefix with
 * an X-Online-Host header. It sets its headers, writes the body, and on status 200 parses the
 * stream with XmlParser into an XmlRpcResponse. The failures it catches all yield null rather than
 * an exception, so callers such as GetFriendsTask treat null as a communication error. The finally
 * block closes whatever was opened on every path.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class XmlRpcClient 
{
    public XmlRpcClient(){
    }

    /**
     * The same call as post, under the name some tasks use.
     */
    public static XmlRpcResponse execute(String s)
    {
        return post(s);
    }

    public static XmlRpcResponse post(String s)
    {
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try
        {
            String s2 = s;
            int k = 0;
            byte abyte0[];
            // UTF-8 encoding of the request body
            if(s2 != null && s2.length() != 0)
            {
                int l = s2.length();
                // Each char takes at most three bytes in this encoding, so l * 3 bytes is enough.
                // k counts the bytes written, and the copy below trims the array to exactly k.
                byte abyte2[] = new byte[l * 3];
                for(int i = 0; i < l; i++)
                {
                    char c = s2.charAt(i);
                    // Examples: A (0x41) is one byte, é (0xE9) becomes 0xC3 0xA9, and € (0x20AC)
                    // becomes 0xE2 0x82 0xAC.
                    if('\200' > c)
                    {
                        abyte2[k++] = (byte)c;
                    }else if('\u0800' > c)
                    {
                        abyte2[k++] = (byte)(0xc0 | c >> 6);
                        abyte2[k++] = (byte)(0x80 | c & 0x3f);
                    } else
                    {
                        abyte2[k++] = (byte)(0xe0 | c >> 12);
                        abyte2[k++] = (byte)(0x80 | (c & 0xfc0) >> 6);
                        abyte2[k++] = (byte)(0x80 | c & 0x3f);
                    }
                }

                byte abyte1[] = new byte[k];
                System.arraycopy(abyte2, 0, abyte1, 0, k);
                abyte0 = abyte1;
            } else
            {
                abyte0 = null;
            }

            // In network-only mode, the request goes to the test server URL with the service URL
            // appended, and the service URL's host travels in the X-Online-Host header.
            if(MainCanvas.isNetworkOnly())
            {
                httpconnection = (HttpConnection)Connector.open((new StringBuffer()).append(UrlConfig.testServerUrl).append(UrlConfig.serviceUrl).toString());
                httpconnection.setRequestProperty("X-Online-Host", ResultHandler5.extractHost(UrlConfig.serviceUrl));
            }else
            {
                httpconnection = (HttpConnection)Connector.open(UrlConfig.serviceUrl);
            }

            httpconnection.setRequestMethod("POST");
            httpconnection.setRequestProperty("User-Agent", UrlConfig.userAgent);
            httpconnection.setRequestProperty("Content-Type", "application/x-zalrano-xmlrpc");
            httpconnection.setRequestProperty("Accept-Language", UrlConfig.clientVersion);
            httpconnection.setRequestProperty("Content-Length", Integer.toString(abyte0.length));
            // The token header is sent only when UrlConfig.defaultBase is set, in the form GSAPI
            // ,token="<value>".
            if(UrlConfig.defaultBase != null)
            {
                httpconnection.setRequestProperty("X-Zalrano-Authorization", (new StringBuffer()).append("GSAPI ,token=\"").append(UrlConfig.defaultBase).append("\"").toString());
            }

            // The body is written and flushed before getResponseCode, which waits for the server's
            // reply.
            outputstream = httpconnection.openOutputStream();
            outputstream.write(abyte0, 0, abyte0.length);
            outputstream.flush();
            // Any status other than 200, redirects included, gives null.
            if(httpconnection.getResponseCode() != 200)
                return null;

            inputstream = httpconnection.openInputStream();
            if(inputstream == null)
                return null;

            XmlParser xmlparser = new XmlParser();
            try
            {
                xmlparser.setInput(inputstream, "UTF-8");
                // Namespace processing is switched on before parsing begins.
                xmlparser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
                XmlRpcResponse xmlresponse = new XmlRpcResponse();
                xmlresponse.parse(xmlparser);
                return xmlresponse;
            }
            catch(Exception exception)
            {
                // Parse failures are printed and turned into null, the same as a network failure.
                exception.printStackTrace();
                return null;
            }
        }
        catch(ConnectionNotFoundException _ex)
        {
            return null;
        }
        catch(SecurityException _ex)
        {
            return null;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            return null;
        }
        finally
        {
            // Runs on every return path. The streams close before the connection, and any
            // IOException while closing is ignored.
            try
            {
                if(inputstream != null)
                {
                    inputstream.close();
                }
                if(outputstream != null)
                {
                    outputstream.close();
                }
                if(httpconnection != null)
                {
                    httpconnection.close();
                }
            }
            catch(IOException _ex) { }
        }
    }
}
