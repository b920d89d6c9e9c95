/*
 * Posts a setDescription request for a user through XmlRpcClient, with the description escaped
 * into a string param. It turns the reply into "SUCCESS", a ServiceException holding the returned
 * code, or the Throwable that stopped it. The listener sees the result only when removeRequest for
 * this task's kind returns true.
 */
package unnamed;

public final class SetDescriptionTask extends AbstractRpcTask {
	
	private long userId;

	private String description;
	
	private RequestDispatcher callback;

	public SetDescriptionTask(long userId, String description,
			RequestDispatcher callback, int requestId, ResultListener listener) {
		super(requestId, listener);
		this.userId = userId;
		this.description = description;
		this.callback = callback;
	}

	public final void run() {
		Object result = null;
		try {
			XmlRpcClient xmlRpcClient = new XmlRpcClient();
			long userId = this.userId;
			String description = this.description;
			StringBuffer buf = new StringBuffer();
			buf.append("<?xml version='1.0' ?>");
			buf
					.append("<request service='com:zalrano:service:user:UserService' method='setDescription' version='1.1.0'>");
			buf
					.append(new StringBuffer()
							.append(
									"<param name='userid'><long>").append(userId)
							.append("</long></param>").toString());
			// The closing request tag is appended with this last param. A null description is
			// written as the text "null", since escapeXml returns null for it.
			buf
					.append(new StringBuffer()
							.append(
									"<param name='description'><string>").append(
									escapeXml(description)).append(
									"</string></param></request>").toString());
			String xmlPara = buf.toString();
			XmlResponse xmlRsp = xmlRpcClient.post(xmlPara);
			if (null == xmlRsp) {
				result = new ServiceException("remote xml rpc communication error");
			} else {
				// parse result
				TagNode retNode = xmlRsp.getRoot();
				// Any code other than an exact "SUCCESS", a differently cased one included, is
				// delivered as a ServiceException.
				String resultCode = retNode.valueAt(0);
				if (resultCode.equals("SUCCESS")) {
					result = "SUCCESS";
				} else {
					result = new ServiceException(resultCode);
				}
			}
		} catch (Throwable t) {
			// Network, parse and tree-walk failures all end here, and the Throwable itself becomes
			// the delivered result.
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
		// For example, "<b>" becomes "&lt;b&gt;"; an empty string yields an empty string.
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
