/*
 * Asks the user service, in one XML-RPC request, about a user's visibility and passes the outcome
 * to a ResultListener. On SUCCESS the result is the text of the reply's second child. A failure
 * status becomes a ServiceException carrying that status, a null reply becomes a
 * communication-error ServiceException, and any thrown error is passed on as the result itself.
 */
package unnamed;

public final class UserVisibilityTask extends AbstractRpcTask
{
	private long userId;
	private RequestDispatcher cancelToken;

	public UserVisibilityTask(long userId, RequestDispatcher cancelToken, int kind, ResultListener listener)
	{
		super(kind, listener);

		this.userId = userId;
		this.cancelToken = cancelToken;
	}

	public final void run()
	{
		Object result;

		try
		{
			new XmlRpcClient();
			long userId = this.userId;
			StringBuffer xml = new StringBuffer();
			xml.append("<?xml version=\'1.0\' ?>");
			// This is a single request not wrapped in <requests>, so the status and the value both
			// sit under root.child(0).
			xml.append("<request service=\'com:zalrano:service:user:UserService\' method=\'isVisible\' version=\'1.1.0\'>");
			xml.append(new StringBuffer().append("<param name=\'userid\'><long>").append(userId).append("</long></param>").toString());
			xml.append("</request>");
			XmlResponse reply = XmlRpcClient.post(xml.toString());
			Object response;
			if(reply == null)
			{
				response = new ServiceException("remote xml rpc communication error");
			}
			else
			{
				XmlNode root;
				String status;
				if((status = (root = reply.getRoot()).child(0).child(0).text(0)).equals("SUCCESS"))
				{
					String visibility;
					response = visibility = root.child(0).child(1).child(0).text(0);
				}
				else
				{
					response = new ServiceException(status);
				}
			}

			result = response;
		}
		catch(Throwable error)
		{
			result = error;
		}

		// Delivery happens only when removeRequest(kind) returns true; otherwise the result is
		// dropped.
		if(this.cancelToken.removeRequest(super.getKind()))
		{
			super.getListener().onResult(result);
		}
	}
}
