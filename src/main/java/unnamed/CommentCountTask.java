package unnamed;

/**
 * Requests the comment count of a user.
 */
public final class CommentCountTask extends AbstractRpcTask 
{
  private long userIdentifier;
  private RequestDispatcher guard;

  /**
   * Initializes the task with the necessary parameters.
   */
  public CommentCountTask(long targetId, RequestDispatcher theFriendsLock, int requestKind, ResultListener listener) 
	{
		// The kind passed to the superclass is also the id later removed from the dispatcher.
		super(requestKind, listener);
		userIdentifier = targetId;
		guard = theFriendsLock;
	}

  /**
   * Runs the request. If an exception occurs, passes it on as the result.
   * If the request is successful, the result is the comment count as a string.
   */
  public final void run() 
	{
		final RequestDispatcher flGuard = guard;
		final int flId = super.getKind();

		Object result = null;
		ResultListener nextListener;

		try {
			XmlResponse res;
			new XmlRpcClient();
			long id = userIdentifier;      
			StringBuffer postString = new StringBuffer();
			postString.append("<?xml version='1.0' ?>");
			postString.append("<request service='com:zalrano:service:user:UserService' method='getCommentCount' version='1.1.0'>");
			postString.append("<param name='userid'><long>" + id + "</long></param></request>");

			// A null response from post becomes a ServiceException result; it is not thrown.
			if ((res = XmlRpcClient.post(postString.toString())) == null) 
				result = new ServiceException("remote xml rpc communication error");
			else {
				XmlNode rootNode = res.getRoot();
				// Expects the status text in the first child of the first child of the root. A
				// missing node throws and is caught below as the result.
				String statusCode = rootNode.getChild(0).getChild(0).getText(0);
				int newcommentCount;
				if (statusCode.equals("SUCCESS")) {
					newcommentCount = Integer.parseInt(rootNode.getChild(0).getChild(1).getChild(0).getText(0));
					// The count is delivered as a decimal string.
					result = newcommentCount + "";
				}
				else {
					result = new ServiceException(statusCode);
				}
			}
		} catch (Throwable t) {
			result = t;
		}

		// The listener is called only when removeRequest returns true for this kind.
		if (flGuard.removeRequest(flId)) {
			nextListener = getListener();
			nextListener.onResult(result);
		}
	}  

}
