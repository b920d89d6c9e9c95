/*
 * Posts a setAddress XML request for a user and place through XmlRpcClient. It reports "SUCCESS",
 * a ServiceException carrying the server's result code, or whatever Throwable stopped it. The
 * request body is assembled by hand from a fixed service and method header plus typed params, and
 * the address is escaped before insertion. The listener is called only when removeRequest for this
 * task's kind returns true.
 */
package unnamed;

public final class SetAddressTask extends AbstractRpcTask {
	
	private long userId;

	private long placeId;

	private String address;

	private RequestDispatcher callback;
	
	public SetAddressTask(long userId, long placeId, String address,
			RequestDispatcher callback, int requestId, ResultListener listener) {
		super(requestId, listener);
		this.userId = userId;
		this.placeId = placeId;
		this.address = address;
		this.callback = callback;
	}

	public final void run() {
		Object result = null;
		try {
			XmlRpcClient xmlRpcClient = new XmlRpcClient();
			long userId = this.userId;
			long placeId = this.placeId;
			String address = this.address;
			StringBuffer buf = new StringBuffer();
			buf.append("<?xml version='1.0' ?>");
			buf
					.append("<request service='com:zalrano:service:place:PlaceService' method='setAddress' version='1.1.0'>");
			buf
					.append(new StringBuffer()
							.append(
									"<param name='userid'><long>").append(userId)
							.append("</long></param>").toString());
			buf
					.append(new StringBuffer()
							.append(
									"<param name='placeid'><long>").append(
									placeId).append("</long></param>")
							.toString());
			// Escaping keeps an address containing & or < from breaking the request. A null
			// address comes back from escapeXml as null, which StringBuffer.append writes as the
			// text "null".
			buf
					.append(new StringBuffer()
							.append(
									"<param name='address'><string>").append(
									escapeXml(address)).append("</string></param>")
							.toString());
			buf.append("</request>");
			String xmlPara = buf.toString();
			XmlResponse xmlRsp = xmlRpcClient.post(xmlPara);
			if (null == xmlRsp) {
				result = new ServiceException("remote xml rpc communication error");
			} else {
				// parse result
				TagNode retNode = xmlRsp.getRoot();
				// The result code is the root's own first value, not a child node's, unlike
				// LocationTask.
				String resultCode = retNode.valueAt(0);
				if (resultCode.equals("SUCCESS")) {
					// Only an exact "SUCCESS" counts; any other code becomes the ServiceException
					// message for the listener.
					result = "SUCCESS";
				} else {
					result = new ServiceException(resultCode);
				}
			}
		} catch (Throwable t) {
			result = t;
		}

		if (callback.removeRequest(getKind())) {
			getListener().onResult(result);
		}

	}

	// escapes characters that would break the XML request
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// Builds the copy one character at a time. For example, "A&B's" becomes "A&amp;B&apos;s";
		// all other characters pass through unchanged.
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '\'': out.append("&apos;"); break;
			case '"': out.append("&quot;"); break;
			default: out.append(ch);
			}
		}
		return out.toString();
	}

}
