/*
 * Posts a setVisible request carrying a user id and a boolean flag. It then reports "SUCCESS", a
 * ServiceException with the returned code, or a caught Throwable, delivering only when
 * removeRequest for this task's kind returns true.
 */
package unnamed;

public final class SetVisibleTask extends AbstractRpcTask {
	
	private long userId;

	private boolean visible;

	private RequestDispatcher callback;

	public SetVisibleTask(long userId, boolean visible, RequestDispatcher callback,
			int requestId, ResultListener listener) {
		super(requestId, listener);
		this.userId = userId;
		this.visible = visible;
		this.callback = callback;
	}

	public final void run() {
		Object result = null;
		try {
			XmlRpcClient xmlRpcClient = new XmlRpcClient();
			long userId = this.userId;
			boolean visible = this.visible;
			StringBuffer buf = new StringBuffer();
			buf.append("<?xml version='1.0' ?>");
			buf
					.append("<request service='com:zalrano:service:user:UserService' method='setVisible' version='1.1.0'>");
			buf
					.append(new StringBuffer()
							.append(
									"<param name='userid'><long>").append(userId)
							.append("</long></param>").toString());
			// The flag is upper-cased on the way in, so true is sent as "TRUE" and false as
			// "FALSE".
			buf
					.append(new StringBuffer()
							.append(
									"<param name='visible'><boolean>").append(
									new StringBuffer().append("")
											.append(visible).toString()
											.toUpperCase()).append(
									"</boolean></param></request>").toString());
			String xmlPara = buf.toString();
			XmlResponse xmlRsp = xmlRpcClient.post(xmlPara);
			if (null == xmlRsp) {
				result = new ServiceException("remote xml rpc communication error");
			} else {
				// parse result
				TagNode retNode = xmlRsp.getRoot();
				// The status comes from the root's first value; any code other than "SUCCESS"
				// becomes the exception message.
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
