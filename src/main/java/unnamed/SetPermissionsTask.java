/*
 * Posts a setPermissions request for a user through XmlRpcClient. It reports "SUCCESS", a
 * ServiceException with the server's code, or a caught Throwable, and delivers only when
 * removeRequest for this task's kind returns true.
 */
package unnamed;

public final class SetPermissionsTask extends AbstractRpcTask {
	
	private long userId;

	private String permissions;
	
	private RequestDispatcher callback;

	public SetPermissionsTask(long userId, String permissions, RequestDispatcher callback, int requestId,
			ResultListener listener) {
		super(requestId, listener);
		this.userId = userId;
		this.permissions = permissions;
		this.callback = callback;
	}

	public final void run() {
		Object result = null;
		try {
			XmlRpcClient xmlRpcClient = new XmlRpcClient();
			long userId = this.userId;
			String permissions = this.permissions;
			StringBuffer buf = new StringBuffer();
			buf.append("<?xml version='1.0' ?>");
			buf
					.append("<request service='com:zalrano:service:user:UserService' method='setPermissions' version='1.1.0'>");
			buf
					.append(new StringBuffer()
							.append(
									"<param name='userid'><long>").append(userId)
							.append("</long></param>").toString());
			// Unlike the other params, permissions gets no type element and no escaping. The
			// caller's string becomes part of the XML as given, so it must already be well-formed
			// content for that element.
			buf
					.append(new StringBuffer()
							.append(
									"<param name='permissions'>").append(
									permissions).append("</param></request>")
							.toString());
			String xmlPara = buf.toString();
			XmlResponse xmlRsp = xmlRpcClient.post(xmlPara);
			if (null == xmlRsp) {
				result = new ServiceException("remote xml rpc communication error");
			} else {
				// parse result
				TagNode retNode = xmlRsp.getRoot();
				// The status is read from the root's first value, and only an exact "SUCCESS"
				// counts as success.
				String resultCode = retNode.valueAt(0);
				if (resultCode.equals("SUCCESS")) {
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
}
