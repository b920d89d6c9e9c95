/*
 * Asks a server for credentials keyed by MainCanvas.deviceInfo over HTTP GET. run() maps code "0"
 * to a Vector of the second and third children's values, "1" and "2" to localized failure strings,
 * and anything else to an exception. Any non-Vector outcome may be retried on a new thread with
 * this same object, up to four times, while MainCanvas.isChinaServer() is true. After that,
 * everything except the two localized failures becomes a NETWORK_FAILURE ServiceException.
 * Construction resets the shared MainCanvas.networkOnly flag to false.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class VerifyCodeTask extends AbstractRpcTask {

	private RequestDispatcher callback;
	
	/**
	 * Shared by every thread rerunning this object and never reset, so with retries enabled a task
	 * makes at most five attempts.
	 */
	private int retryCount;

	/**
	 * @param callback
	 * @param requestId
	 * @param listener
	 */
	public VerifyCodeTask(RequestDispatcher callback, int requestId,
			ResultListener listener) {
		super(requestId, listener);
		this.callback = callback;
		this.retryCount = 0;
		// init current networkonly value
		MainCanvas.networkOnly = false;
	}

	public final void run() {
		Object result = null;
		try {
			XmlResponse xmlRsp = fetchPasswordDoc();
			if (null == xmlRsp) {
				result = new ServiceException("remote xml rpc communication error");
			} else {
				// parse result
				XmlNode retNode = xmlRsp.getRoot();
				
				String resultCode = retNode.childAt(0).valueAt(0);
				if (resultCode.equals("0")) {
					// 1 is only the starting capacity; the Vector grows to hold both values.
					Vector array = new Vector(1);
					array.addElement(retNode.childAt(1).valueAt(0));
					array.addElement(retNode.childAt(2).valueAt(0));
					result = array;
				} else if(resultCode.equals("1")){
					result = Localizer.translate("|:vcode_fail");
				} else if(resultCode.equals("2")){
					result = Localizer.translate("|:register_fail");
				} else {
					result = new Exception();
				}
			}
		} catch (Throwable t) {
			result = t;
		}

		if (!(result instanceof Vector)) {
			//retry up to four times, and then dispose exception
			if(MainCanvas.isChinaServer() && retryCount < 4) {
				// The static flag stays true after this task finishes.
				MainCanvas.networkOnly = true;
				retryCount++;
				//generate a thread and access the server
				new Thread(this).start();
				return;
			}
			
			// Only the two localized failure messages keep their value; any other outcome, a
			// server ServiceException included, is replaced by NETWORK_FAILURE.
			if(result.equals(Localizer.translate("|:vcode_fail"))
					|| result.equals(Localizer.translate("|:register_fail"))) {
				//validate failure 
			} else {
				result = new ServiceException("NETWORK_FAILURE");
			}
		}
		
		if (callback.removeRequest(getKind())) {
			// read the result return from server
			getListener().onResult(result);
		}
	}

	/**
	 * Returns null without opening a connection when deviceInfo is empty. It also returns null on
	 * a non-200 response, a null stream, a parse error, or a swallowed connection, security or IO
	 * exception. The whole URL goes through UrlEncoder.encode before it is opened.
	 */
	private static XmlResponse fetchPasswordDoc() {
		String url = "http://wap.mobileservice.example/interface/getpwdbyimei.php?imei="+MainCanvas.deviceInfo;

		HttpConnection hpc = null;
		InputStream in = null;
        
		try {
			
			// The check sits inside try, so the finally block still runs, with nothing yet to
			// close.
			if(MainCanvas.deviceInfo.equals("")) {
				return null;
			}
			
			hpc = (HttpConnection) Connector.open(UrlEncoder.encode(url, "UTF-8"));
			hpc.setRequestMethod(HttpConnection.GET);

			int respCode = hpc.getResponseCode();
			
			if (respCode==HttpConnection.HTTP_OK) {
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
					
					return xmlResp;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (ConnectionNotFoundException e1) {
			
		} catch (SecurityException e) {
			
		} catch (IOException e1) {
			
		} finally {
			try {
				if (null != in) in.close();
				if (null != hpc) hpc.close();
			} catch (IOException ex) {
			}
		}

		return null;
	}
}
