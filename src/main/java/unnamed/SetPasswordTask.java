/*
 * Sends a setPassword request for one user id as hand-built XML through XmlRpcClient.post and
 * reports the outcome to the listener. A null response becomes a ServiceException, and root text
 * "SUCCESS" is passed on as that string. Any other text becomes a ServiceException message, and
 * any Throwable is passed on unchanged. The finally block reports only when the dispatcher still
 * holds this task's kind.
 */
package unnamed;

public final class SetPasswordTask extends AbstractRpcTask {
	private long userId;
	private String password;
	private RequestDispatcher callback;

	public SetPasswordTask(long userId,String password,
		RequestDispatcher callback, int kind, ResultListener listener) {
		super(kind, listener);
		
		this.userId = userId;
		this.password = password;
		this.callback = callback;
	}

	public final void run() {
		Object evt = null;

		try {

			new XmlRpcClient();

			long userId = this.userId;

			String password = this.password;

			final long userid = userId;
				final StringBuffer buffer = new StringBuffer();

			buffer.append("<?xml version='1.0' ?>");
			buffer.append("<request "

					+ "service='com:zalrano:service:security:SecurityService' "

					+ "method='setPassword' " + "version='1.1.0'>");
			buffer.append("<param name='userid'><long>" + userid
					+ "</long>></param>");
			// Escaping keeps a password containing '<' or '&' from breaking the request markup.
			buffer.append("<param name='password'><string>" + escapeXml(password)
					+ "</string></param>");
			buffer.append("</request>");

			XmlResponse response = XmlRpcClient.post(buffer.toString());

			if (response == null) {
				evt = new ServiceException("remote xml rpc communication error");
			} else {
				TagNode node = response.getRoot();

				String message = node.getText(0);
				// The match is exact and case-sensitive, so "success" counts as a failure message.
				if (message.equals("SUCCESS")) {
					evt = "SUCCESS";
				} else {
					evt = new ServiceException(message);
				}

			}
		} catch (Throwable exc) {

			evt = exc;
		} finally {

			// Send event only if it is present in the
			// set
			if (callback.removeRequest(super.getKind())) {

				// Reached only when removeRequest returns true for this kind, so evt from
				// whichever branch ran is delivered here.
				getListener().onResult(evt);
			}
		}

	}

	// Escapes XML markup characters in a text value
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// For example, a&b<c becomes a&amp;b&lt;c.
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				out.append(ch);
			}
		}
		return out.toString();
	}

}
