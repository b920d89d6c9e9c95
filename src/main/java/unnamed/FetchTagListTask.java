/*
 * Downloads a tag list over HTTP and turns it into a Vector of InfoRecord objects for a listener.
 * run calls fetchXmlResponse, which performs a GET and parses the body into an XmlResponse, then
 * walks the first child of the root. A failure ends either as a null response, which run maps to a
 * communication ServiceException, or as a Throwable delivered as the result. The listener is
 * called only when the dispatcher's removeRequest returns true for this task's kind.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class FetchTagListTask extends AbstractRpcTask {

    private RequestDispatcher callback;

    public FetchTagListTask(final RequestDispatcher callback, int kind, final ResultListener listener) {
        super(kind, listener);

        this.callback = callback;
    }

    public final void run() {
        Object result = null;
        try {
            final XmlResponse xmlResponse = fetchXmlResponse();
            if (xmlResponse == null) {
                // remote call failed
                result = new ServiceException("remote xml rpc communication error");
            } else {
                final XmlNode root = xmlResponse.getRoot();
                // The first child's element name serves as the status: only ctaglist counts as
                // success, and any other name becomes the ServiceException message.
                final String responseCode = root.getChild(0).getLocalName();

                // should return success
                if (responseCode.equals("ctaglist")) {
                    final Vector tags = new Vector(1);
                    for (int i = 0; i < root.getChild(0).getChildCount(); i ++) {
                        final String resultName = root.getChild(0).getChild(i).getLocalName();
                        // Children other than ctag are skipped, so a ctaglist with no ctag
                        // elements yields an empty Vector rather than an error.
                        if (resultName.equals("ctag")) {
                            final InfoRecord place = new InfoRecord();

                            // Each field is read only when its element has a child, so an empty
                            // element leaves that record value unset. The names map onto
                            // InfoRecord as labelname to label, tag to title, category to
                            // description, ntype to url and iconurl to thumbnail url, and unknown
                            // names are ignored.
                            for (int j = 0; j < root.getChild(0).getChild(i).getChildCount(); j ++) {
                                final String entryName = root.getChild(0).getChild(i).getChild(j).getLocalName();
                                if (entryName.equals("labelname") && root.getChild(0).getChild(i).getChild(j).getChildCount() > 0) {
                                    place.setLabel(root.getChild(0).getChild(i).getChild(j).getValue(0));
                                }
                                if (entryName.equals("tag") && root.getChild(0).getChild(i).getChild(j).getChildCount() > 0) {
                                    place.setTitle(root.getChild(0).getChild(i).getChild(j).getValue(0));
                                }
                                if (entryName.equals("category") && root.getChild(0).getChild(i).getChild(j).getChildCount() > 0) {
                                    place.setDescription(root.getChild(0).getChild(i).getChild(j).getValue(0));
                                }
                                if (entryName.equals("ntype") && root.getChild(0).getChild(i).getChild(j).getChildCount() > 0) {
                                    place.setUrl(root.getChild(0).getChild(i).getChild(j).getValue(0));
                                }
                                if (entryName.equals("iconurl") && root.getChild(0).getChild(i).getChild(j).getChildCount() > 0) {
                                    place.setThumbnailUrl(root.getChild(0).getChild(i).getChild(j).getValue(0));
                                }
                            }

                            tags.addElement(place);
                        }
                    }
                    result = tags;
                } else {
                    result = new ServiceException(responseCode);
                }
            }
        } catch (Throwable t) {
            result = t;
        }

        if (callback.removeRequest(super.getKind())) {
            getListener().onResult(result);
        }
    }

	/**
	 * Returns the parsed document, or null when the status is not HTTP 200, no connection can be
	 * opened, network access is refused, an IOException occurs or parsing fails; run treats every
	 * null the same way.
	 */
	private static XmlResponse fetchXmlResponse() {
        XmlResponse parsedData = null;

        HttpConnection c = null;
        InputStream is = null;
        try {
        	// In network-only mode the request goes to the test server URL with the search URL
        	// appended, and the host taken from the search URL travels in the X-Online-Host
        	// header.
        	if (MainCanvas.isNetworkOnly()) {
        		c = (HttpConnection) Connector.open(UrlConfig.testServerUrl + UrlConfig.placeSearchUrl);
        		c.setRequestProperty("X-Online-Host", ResultHandler5.extractHost(UrlConfig.placeSearchUrl));
        	} else {
        		c = (HttpConnection) Connector.open(UrlConfig.placeSearchUrl);
        	}
            c.setRequestMethod(HttpConnection.GET);
            c.setRequestProperty("User-Agent", UrlConfig.userAgent);
            c.setRequestProperty("Content-Type", "*/*");
            c.setRequestProperty("Accept-Language", UrlConfig.clientVersion);

            // connect now
            final int code = c.getResponseCode();
            if (code == HttpConnection.HTTP_OK) {
                is = ((InputConnection) c).openInputStream();
                if (is != null) {
                    final XmlParser parser = new XmlParser();
                    try {
                        parser.setInput(is, "UTF-8");
                        // Namespace processing is turned on so that getLocalName in run sees
                        // element names without their prefixes.
                        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);

                        final XmlResponse response = new XmlResponse();
                        response.parse(parser);
                        parsedData = response;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (final ConnectionNotFoundException cnfe) {
            // no connection available
        } catch (final SecurityException e) {
            // network access denied
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // dispose necessary objects
            try {
                // Closing is attempted on every path, including after errors, and an IOException
                // while closing is dropped so it cannot replace the value being returned.
                if (is != null) {
                    is.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }

        return parsedData;
    }
	
}
