/*
 * Fetches a text description for a GeoLocation over HTTP GET and reports it to a ResultListener.
 * run() calls fetchLocationDoc, which opens the connection and parses the XML body into an
 * XmlResponse, also echoing it to System.out. When MainCanvas.isNetworkOnly() is true, the
 * connection goes through a test-server prefix with an X-Online-Host header. run() then walks the
 * tree for a result code and a description. Failures become exception objects, and the listener is
 * called only if the dispatcher still held the request.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class LocationTask extends AbstractRpcTask {
	
	private GeoLocation location;
	
	private RequestDispatcher callback;

	public LocationTask(GeoLocation location, RequestDispatcher callback, int requestId,
			ResultListener listener) {
		super(requestId, listener);
		this.location = location;
		this.callback = callback;
	}

	public final void run() {
		Object result = null;
		try {
			XmlResponse xmlRsp = fetchLocationDoc();
			if (null == xmlRsp) {
				result = new ServiceException("remote xml rpc communication error");
			} else {
				// parse result
				XmlNode retNode = xmlRsp.getRoot();
				
				// The result code sits at the root's first child's first child. On SUCCESS the
				// description is under child(0).child(1).child(0); an empty node yields the
				// "NO_LOCATION_DESC" marker instead.
				String resultCode = retNode.childAt(0).childAt(0).valueAt(0);
				if (resultCode.equals("SUCCESS")) {
					if(retNode.childAt(0).childAt(1).childAt(0).childCount()>0) {
						result = retNode.childAt(0).childAt(1).childAt(0).valueAt(0);
					} else {
						result = "NO_LOCATION_DESC";
					}
				} else {
					result = new ServiceException(resultCode);
				}
			}
		} catch (Throwable t) {
			// Any Throwable becomes the delivered result rather than ending run() without a reply.
			result = t;
		}

		// Delivery happens only when removeRequest reports true for this task's kind; otherwise
		// the result is dropped.
		if (callback.removeRequest(getKind())) {
			getListener().onResult(result);
		}
	}

	private XmlResponse fetchLocationDoc() {
		String url = "http://wap.mobileservice.example/interface/getlocdesc.php?lat="+location.getLatitude()+"&lon="+location.getLongitude();
		
		HttpConnection hpc = null;
		InputStream in = null;
		try {
			if (MainCanvas.isNetworkOnly()){
				hpc = (HttpConnection) Connector.open(UrlConfig.testServerUrl+url);
				// The prefixed URL hides the real host, so it is passed separately in
				// X-Online-Host, taken from url by extractHost.
				hpc.setRequestProperty("X-Online-Host", ResultHandler5.extractHost(url));
			} else {
				hpc = (HttpConnection) Connector.open(url);
			}
			hpc.setRequestMethod(HttpConnection.GET);
			hpc.setRequestProperty("User-Agent", UrlConfig.userAgent);
			hpc.setRequestProperty("Content-Type", "image/*");
			hpc.setRequestProperty("Accept-Language", UrlConfig.clientVersion);
			int respCode = hpc.getResponseCode();
			if (respCode==HttpConnection.HTTP_OK) {
				long resLength = ((ContentConnection)hpc).getLength();
				
				// A declared length of zero returns null, which run() reports as a communication
				// error; an unknown length (-1) still proceeds to read.
				if (0 == resLength) {
					return null;
				}
				
				in = ((InputConnection)hpc).openInputStream();
                if (in == null) {
                	return null;
                }
				XmlParser kxmlParser = new XmlParser();
				try{
					kxmlParser.setInput(in, "UTF-8");
					kxmlParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);

					XmlResponse xmlResp = new XmlResponse();
					xmlResp.parse(kxmlParser);
					
					// The parsed response is written to System.out; a failure while writing is
					// printed and does not stop xmlResp from being returned.
					try 
					{
						XmlWriter writer = new XmlWriter();
						writer.setOutput(System.out, "UTF-8");
						xmlResp.write(writer);							
						writer.flush();
					}
					catch(Exception e) 
					{
						e.printStackTrace();
					}
					return xmlResp;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (ConnectionNotFoundException cnfe) {
		} catch (SecurityException e) {
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			try{
				if (null != in) in.close();
				if (null != hpc) hpc.close();
			} catch (IOException ex) {
			}
		}
        // Reached on a non-200 code, a parse failure, or a swallowed connection, security or IO
        // exception; the finally block has already closed the stream and connection.
        return null;
	}
}
