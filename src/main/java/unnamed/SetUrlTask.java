/*
 * Sends a setURL XML-RPC request for a user when the task runs. The reply becomes "SUCCESS" or a
 * ServiceException that carries the returned status. That result, or any throwable caught on the
 * way, goes to the listener. The listener is called only if the dispatcher's removeRequest for
 * this task's kind returns true.
 */
package unnamed;

public final class SetUrlTask extends AbstractRpcTask {
	private long userId;
	private String url;
	private RequestDispatcher taskRunner;

	public SetUrlTask(long  userId, String url, RequestDispatcher taskRunner, int kind, ResultListener listener) {
		super(kind, listener);
		this.userId = userId;
		this.url = url;
		this.taskRunner = taskRunner;
	}

	public void run() {
		
		Object result = null;
		
		try {
			XmlRpcClient client = new XmlRpcClient();
			long userid = this.userId;
			String url = this.url;
			
			StringBuffer buf = new StringBuffer();
			buf.append("<?xml version='1.0' ?>");
			buf.append("<request service='com:zalrano:service:user:UserService' method='setURL' "
					+ "version='1.1.0'>");
                       
            buf.append("<param name='userid'><long>"+  userid  +"</long></param>");
            // The url is escaped because it sits inside XML text; the long id needs no escaping
            // because it prints only digits and a minus sign.
            buf.append("<param name='url'><string>"+ escapeXml(url) +"</string></param>");
           
            buf.append("</request>");

			/* post the request */
			XmlResponse xmlResponse = XmlRpcClient.post(buf.toString());
			if (xmlResponse == null) {
				ServiceException e1 = new ServiceException(
						"remote xml rpc communication error");
				result = e1;
			} else {
				final TagNode root = xmlResponse.getRoot();
				// The status is the root element's first attribute; any value other than "SUCCESS"
				// becomes the exception message.
				final String status = root.getAttributeValue(0);
				if (status.equals("SUCCESS")) {
					result = "SUCCESS";
				} else {
					ServiceException e1 = new ServiceException(status);
					result = e1;
				}
			}
		}catch(Throwable e){
			result = e;
		}

		/* remove this request, then method return true */
		if (this.taskRunner.removeRequest(this.getKind())) {
			ResultListener listener = this.getListener();
			listener.onResult(result);
		}
	}

	/* Escapes the characters that are special in XML text */
	private static String escapeXml(String text) {
		// A null url is returned as null, and the string concatenation then writes "null" into the
		// request.
		if (text == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Each of the five XML special characters becomes its predefined entity, e.g. "a&b"
			// becomes "a&amp;b"; every other character is copied as is.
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
				break;
			}
		}
		return out.toString();
	}
}
